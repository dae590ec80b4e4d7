package de.obvara.pdf.pd;

import java.util.ArrayList;
import java.util.List;

import de.obvara.pdf.cds.CDSDate;
import de.obvara.pdf.cos.COSArray;
import de.obvara.pdf.cos.COSBasedObject;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;

/**
 * A signature value dictionary: the signature bytes (/Contents), the byte range, filters,
 * signer data and the signature references.
 */
public class PDSignature extends PDObject {

	public static final COSName CN_Type_Sig = COSName.constant("Sig"); //$NON-NLS-1$

	public static final COSName DK_ByteRange = COSName.constant("ByteRange"); //$NON-NLS-1$

	public static final COSName DK_ContactInfo = COSName.constant("ContactInfo"); //$NON-NLS-1$

	public static final COSName DK_Contents = COSName.constant("Contents"); //$NON-NLS-1$

	public static final COSName DK_Filter = COSName.constant("Filter"); //$NON-NLS-1$

	public static final COSName DK_Location = COSName.constant("Location"); //$NON-NLS-1$

	public static final COSName DK_M = COSName.constant("M"); //$NON-NLS-1$

	public static final COSName DK_Name = COSName.constant("Name"); //$NON-NLS-1$

	public static final COSName DK_Reason = COSName.constant("Reason"); //$NON-NLS-1$

	public static final COSName DK_Reference = COSName.constant("Reference"); //$NON-NLS-1$

	public static final COSName DK_SubFilter = COSName.constant("SubFilter"); //$NON-NLS-1$

	public static final COSBasedObject.MetaClass META = new COSBasedObject.MetaClass<PDSignature>(PDSignature.class, PDSignature::new) {
		@Override
		protected COSBasedObject.MetaClass doDetermineClass(COSObject object) {
			return object.asDictionary() == null ? null : this;
		}
	};

	protected PDSignature(COSObject object) {
		super(object);
	}

	/**
	 * The byte range array, or null.
	 */
	public COSArray cosGetByteRange() {
		// The array holds pairs of offset and length over the file's bytes, leaving out the
		// /Contents string. For example, [0 840 960 240] covers bytes 0 to 839 and 960 to 1199.
		return cosGetField(DK_ByteRange).asArray();
	}

	@Override
	protected COSName cosGetExpectedType() {
		return CN_Type_Sig;
	}

	/**
	 * The filter (/Filter), or null.
	 */
	public COSName cosGetFilter() {
		// An entry that is not a name also gives null.
		return cosGetField(DK_Filter).asName();
	}

	/**
	 * The sub filter (/SubFilter), or null.
	 */
	public COSName cosGetSubFilter() {
		return cosGetField(DK_SubFilter).asName();
	}

	public String getContactInfo() {
		// This and the other text getters return null when the entry is missing.
		return getFieldString(DK_ContactInfo, null);
	}

	/**
	 * The signature bytes (/Contents, zero padding included); empty when missing.
	 */
	public byte[] getContentBytes() {
		COSObject contents = cosGetField(DK_Contents);
		// These are the raw string bytes, not text. A /Contents that is not a string also gives an
		// empty array.
		return contents.asString() == null ? new byte[0] : contents.asString().byteValue();
	}

	public String getLocation() {
		return getFieldString(DK_Location, null);
	}

	/**
	 * The signing time (/M), or null.
	 */
	public CDSDate getModified() {
		return CDSDate.createFromCOS(cosGetField(DK_M));
	}

	public String getName() {
		return getFieldString(DK_Name, null);
	}

	public String getReason() {
		return getFieldString(DK_Reason, null);
	}

	/**
	 * The signature references (/Reference).
	 */
	public List<PDSignatureReference> getSignatureReferences() {
		List<PDSignatureReference> result = new ArrayList<>();
		COSArray references = cosGetField(DK_Reference).asArray();
		if (references != null) {
			for (COSObject reference : references) {
				// Entries the reference meta class rejects are left out. A missing or non-array
				// /Reference gives an empty list.
				PDSignatureReference ref = (PDSignatureReference) PDSignatureReference.META.createFromCos(reference);
				if (ref != null) {
					result.add(ref);
				}
			}
		}
		return result;
	}
}
