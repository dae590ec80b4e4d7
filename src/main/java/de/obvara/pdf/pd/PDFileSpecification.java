package de.obvara.pdf.pd;

import java.io.File;

import de.obvara.pdf.cos.COSBasedObject;
import de.obvara.pdf.cos.COSDictionary;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;
import de.obvara.pdf.cos.COSString;
import de.obvara.pdf.tools.kernel.PDFFileTools;

/**
 * A file specification: a string, or a dictionary with the file name (/F, /UF), description,
 * embedded files (/EF) and the associated-file relationship.
 */
public class PDFileSpecification extends PDObject {

	public static final COSName CN_Type_Filespec = COSName.constant("Filespec"); //$NON-NLS-1$

	public static final COSName CN_AFRelationship_Unspecified = COSName.constant("Unspecified"); //$NON-NLS-1$

	public static final COSName DK_AFRelationship = COSName.constant("AFRelationship"); //$NON-NLS-1$

	public static final COSName DK_Desc = COSName.constant("Desc"); //$NON-NLS-1$

	public static final COSName DK_EF = COSName.constant("EF"); //$NON-NLS-1$

	public static final COSName DK_F = COSName.constant("F"); //$NON-NLS-1$

	public static final COSName DK_UF = COSName.constant("UF"); //$NON-NLS-1$

	public static final COSBasedObject.MetaClass META = new COSBasedObject.MetaClass<PDFileSpecification>(PDFileSpecification.class,
			PDFileSpecification::new) {
		@Override
		protected COSBasedObject.MetaClass doDetermineClass(COSObject object) {
			// Both forms count: a plain string that is the file name, or a dictionary.
			return object.asDictionary() != null || object.asString() != null ? this : null;
		}
	};

	/**
	 * The platform file a file specification (string or dictionary) names, or null.
	 */
	public static File toFile(COSObject object) {
		// Works for both forms. If no name can be read, the result is null rather than a File.
		PDFileSpecification spec = (PDFileSpecification) META.createFromCos(object);
		String name = spec == null ? null : spec.getFile();
		return name == null ? null : new File(PDFFileTools.toOSPath(name));
	}

	protected PDFileSpecification(COSObject object) {
		super(object);
	}

	@Override
	protected COSName cosGetExpectedType() {
		return CN_Type_Filespec;
	}

	/**
	 * The relationship to the document (/AFRelationship), Unspecified when missing.
	 */
	public COSName getAFRelationship() {
		// A missing /AFRelationship, or one that is not a name, reads as Unspecified. The result
		// is never null.
		COSName value = cosGetField(DK_AFRelationship).asName();
		return value == null ? CN_AFRelationship_Unspecified : value;
	}

	/**
	 * The description (/Desc), or null.
	 */
	public String getDescription() {
		return getFieldString(DK_Desc, null);
	}

	/**
	 * The embedded file stream under a key of /EF, or null.
	 */
	public PDEmbeddedFile getEmbeddedFile(COSName key) {
		COSDictionary ef = cosGetField(DK_EF).asDictionary();
		return ef == null ? null : (PDEmbeddedFile) PDEmbeddedFile.META.createFromCos(ef.get(key));
	}

	/**
	 * The file name in PDF form (the string, else /UF, else /F), or null.
	 */
	public String getFile() {
		// A string specification is the file name itself, so no dictionary keys are read.
		if (cosGetObject().asString() != null) {
			return cosGetObject().stringValue();
		}
		// /UF, the Unicode file name, is preferred. /F is read only when /UF is missing.
		String result = getFieldString(DK_UF, null);
		return result == null ? getFieldString(DK_F, null) : result;
	}

	public void setAFRelationship(COSName relationship) {
		cosSetField(DK_AFRelationship, relationship);
	}

	public void setDescription(String description) {
		setFieldString(DK_Desc, description);
	}

	/**
	 * Sets the file name (/F and /UF).
	 */
	public void setFile(String name) {
		// Both keys get the same text, so getFile returns it whichever key it reads. Each key gets
		// its own COSString.
		cosSetField(DK_F, name == null ? null : COSString.create(name));
		cosSetField(DK_UF, name == null ? null : COSString.create(name));
	}
}
