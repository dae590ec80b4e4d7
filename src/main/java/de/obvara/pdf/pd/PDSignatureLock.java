package de.obvara.pdf.pd;

import java.util.ArrayList;
import java.util.List;

import de.obvara.pdf.cos.COSArray;
import de.obvara.pdf.cos.COSBasedObject;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;
import de.obvara.pdf.cos.COSString;

/**
 * A signature field lock dictionary (/Lock): which fields get locked when the field is signed.
 */
public class PDSignatureLock extends PDObject {

	public static final COSName CN_Type_SigFieldLock = COSName.constant("SigFieldLock"); //$NON-NLS-1$

	public static final COSName CN_All = COSName.constant("All"); //$NON-NLS-1$

	public static final COSName CN_Include = COSName.constant("Include"); //$NON-NLS-1$

	public static final COSName CN_Exclude = COSName.constant("Exclude"); //$NON-NLS-1$

	public static final COSName DK_Action = COSName.constant("Action"); //$NON-NLS-1$

	public static final COSName DK_Fields = COSName.constant("Fields"); //$NON-NLS-1$

	public static final COSBasedObject.MetaClass META = new COSBasedObject.MetaClass<PDSignatureLock>(PDSignatureLock.class,
			PDSignatureLock::new) {
		@Override
		protected COSBasedObject.MetaClass doDetermineClass(COSObject object) {
			return object.asDictionary() == null ? null : this;
		}
	};

	protected PDSignatureLock(COSObject object) {
		super(object);
	}

	/**
	 * The action (/Action: All, Include, Exclude), or null.
	 */
	public COSName cosGetAction() {
		// Under the PDF standard, All locks every field and ignores /Fields, while Include and
		// Exclude read the names in /Fields.
		return cosGetField(DK_Action).asName();
	}

	@Override
	protected COSName cosGetExpectedType() {
		return CN_Type_SigFieldLock;
	}

	public void cosSetAction(COSName action) {
		cosSetField(DK_Action, action);
	}

	/**
	 * The field names of /Fields.
	 */
	public List<String> getFields() {
		List<String> result = new ArrayList<>();
		COSArray fields = cosGetField(DK_Fields).asArray();
		if (fields != null) {
			for (COSObject field : fields) {
				// Each entry is read with stringValue, keeping the /Fields order. A missing
				// /Fields gives an empty list.
				result.add(field.stringValue());
			}
		}
		return result;
	}

	/**
	 * Sets the field names (null or empty removes /Fields).
	 */
	public void setFields(List<String> fields) {
		// An empty list removes the key rather than writing an empty array.
		if (fields == null || fields.isEmpty()) {
			cosRemoveField(DK_Fields);
			return;
		}
		COSArray array = COSArray.create();
		for (String field : fields) {
			// Each name is stored as a PDF string.
			array.add(COSString.create(field));
		}
		cosSetField(DK_Fields, array);
	}
}
