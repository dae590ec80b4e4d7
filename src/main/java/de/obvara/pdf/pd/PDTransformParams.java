package de.obvara.pdf.pd;

import java.util.ArrayList;
import java.util.List;

import de.obvara.pdf.cos.COSArray;
import de.obvara.pdf.cos.COSBasedObject;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSNumber;
import de.obvara.pdf.cos.COSObject;

/**
 * The parameters of a transform method: /P (DocMDP permission), /Action and /Fields (FieldMDP).
 */
public class PDTransformParams extends PDObject {

	public static final COSName DK_P = COSName.constant("P"); //$NON-NLS-1$

	public static final COSName DK_Action = COSName.constant("Action"); //$NON-NLS-1$

	public static final COSName DK_Fields = COSName.constant("Fields"); //$NON-NLS-1$

	public static final COSName DK_V = COSName.constant("V"); //$NON-NLS-1$

	public static final COSBasedObject.MetaClass META = new COSBasedObject.MetaClass<PDTransformParams>(PDTransformParams.class,
			PDTransformParams::new) {
		@Override
		protected COSBasedObject.MetaClass doDetermineClass(COSObject object) {
			return object.asDictionary() == null ? null : this;
		}
	};

	protected PDTransformParams(COSObject object) {
		super(object);
	}

	/**
	 * The field names of /Fields.
	 */
	public List<String> getFields() {
		List<String> result = new ArrayList<>();
		// A missing /Fields, or one that is not an array, gives an empty list, never null.
		COSArray fields = cosGetField(DK_Fields).asArray();
		if (fields != null) {
			for (COSObject field : fields) {
				// Entries are added in array order, duplicates included.
				result.add(field.stringValue());
			}
		}
		return result;
	}

	/**
	 * The DocMDP permission (/P, 2 when missing as the PDF says); Unknown for another value.
	 */
	public MDPPermission getPermissions() {
		// A /P that is not a number counts as missing and gives permission 2.
		COSNumber p = cosGetField(DK_P).asNumber();
		return MDPPermission.get(p == null ? 2 : p.intValue());
	}

	public boolean isActionAll() {
		// Uses the /Action names of PDSignatureLock, so field locks and transform parameters share
		// one set of values. A missing /Action makes all three tests false.
		return PDSignatureLock.CN_All.equals(cosGetField(DK_Action));
	}

	public boolean isActionExclude() {
		return PDSignatureLock.CN_Exclude.equals(cosGetField(DK_Action));
	}

	public boolean isActionInclude() {
		return PDSignatureLock.CN_Include.equals(cosGetField(DK_Action));
	}
}
