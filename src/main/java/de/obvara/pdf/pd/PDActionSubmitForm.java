/*
 * Wraps a /SubmitForm action dictionary: the target URL from /F, the field list from /Fields and
 * one boolean per bit of the /Flags integer. Every flag getter goes through isFlag, which reads
 * /Flags anew on each call, so there is no cached state. The static fieldNames helper also serves
 * PDActionResetForm, so both actions turn a /Fields array into qualified names the same way.
 */
package de.obvara.pdf.pd;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import de.obvara.pdf.cos.COSBasedObject;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;

/**
 * The action /SubmitForm: the URL (/F), the fields and the submit flags.
 */
public class PDActionSubmitForm extends PDAction {

	public static final COSName CN_ActionType_SubmitForm = COSName.constant("SubmitForm"); //$NON-NLS-1$

	public static final COSName DK_F = COSName.constant("F"); //$NON-NLS-1$

	public static final COSName DK_Fields = COSName.constant("Fields"); //$NON-NLS-1$

	public static final COSName DK_Flags = COSName.constant("Flags"); //$NON-NLS-1$

	/**
	 * Single-bit masks tested against /Flags; Bit_Include_Exclude is the lowest bit, value 1.
	 */
	public static final int Bit_Include_Exclude = 1;

	public static final int Bit_IncludeNoValueFields = 1 << 1;

	public static final int Bit_ExportFormat = 1 << 2;

	public static final int Bit_GetMethod = 1 << 3;

	public static final int Bit_SubmitCoordinates = 1 << 4;

	public static final int Bit_XFDF = 1 << 5;

	public static final int Bit_IncludeAppendSaves = 1 << 6;

	public static final int Bit_IncludeAnnotations = 1 << 7;

	public static final int Bit_SubmitPDF = 1 << 8;

	public static final int Bit_CanonicalFormat = 1 << 9;

	public static final int Bit_ExclNonUserAnnots = 1 << 10;

	public static final int Bit_ExclFKey = 1 << 11;

	public static final int Bit_EmbedForm = 1 << 13;

	public static final COSBasedObject.MetaClass META = new ActionMetaClass(PDActionSubmitForm.class, PDActionSubmitForm::new);

	/**
	 * The qualified names of a /Fields array (text strings or field dictionaries), or null when
	 * there is none.
	 */
	static List<String> fieldNames(PDAction action, COSObject fields) {
		// A missing or non-array /Fields gives null, meaning all fields; an array that yields no
		// names gives an empty list instead, so callers must tell the two apart.
		if (fields.asArray() == null) {
			return null;
		}
		List<String> result = new ArrayList<>();
		for (COSObject element : fields.asArray()) {
			// Dictionary entries are built through PDAcroFormNode.META; only those that come out
			// as PDAcroFormField add a qualified name, and other nodes are skipped.
			if (element.asDictionary() != null) {
				PDAcroFormNode node = (PDAcroFormNode) PDAcroFormNode.META.createFromCos(element);
				if (node instanceof PDAcroFormField) {
					result.add(((PDAcroFormField) node).getQualifiedName());
				}
			} else if (element.asString() != null) {
				// String entries are taken as already qualified names, without checking that such
				// a field exists.
				result.add(element.stringValue());
			}
		}
		return result;
	}

	protected PDActionSubmitForm(COSObject object) {
		super(object);
	}

	@Override
	protected COSName cosGetExpectedActionType() {
		return CN_ActionType_SubmitForm;
	}

	/**
	 * The qualified names of the fields, or null for all fields.
	 */
	public List<String> getFields() {
		return fieldNames(this, cosGetField(DK_Fields));
	}

	/**
	 * A missing /Flags counts as 0, so every flag reads false; with /Flags 12 (8 + 4) both
	 * isGetMethod and isExportFormat are true.
	 */
	private boolean isFlag(int bit) {
		return (getFieldInt(DK_Flags, 0) & bit) != 0;
	}

	/**
	 * The URL to submit to, or null when missing or malformed.
	 */
	public URL getUrl() {
		COSObject f = cosGetField(DK_F);
		// /F is either a file specification dictionary, whose own /F entry holds the URL text, or
		// a plain string used directly.
		String url = f.asDictionary() != null ? f.asDictionary().get(DK_F).stringValue() : f.stringValue();
		if (url == null) {
			return null;
		}
		// A text without a protocol, such as "submit.php", makes the URL constructor throw, and
		// null is returned instead of an exception.
		try {
			return new URL(url);
		} catch (MalformedURLException e) {
			return null;
		}
	}

	public boolean isCanonicalFormat() {
		return isFlag(Bit_CanonicalFormat);
	}

	public boolean isEmbedForm() {
		return isFlag(Bit_EmbedForm);
	}

	public boolean isExclFKey() {
		return isFlag(Bit_ExclFKey);
	}

	public boolean isExclNonUserAnnots() {
		return isFlag(Bit_ExclNonUserAnnots);
	}

	public boolean isExportFormat() {
		return isFlag(Bit_ExportFormat);
	}

	public boolean isGetMethod() {
		return isFlag(Bit_GetMethod);
	}

	/**
	 * The include/exclude flag: set means the fields named are excluded.
	 */
	public boolean isInclude() {
		return isFlag(Bit_Include_Exclude);
	}

	public boolean isIncludeAnnotations() {
		return isFlag(Bit_IncludeAnnotations);
	}

	public boolean isIncludeAppendSaves() {
		return isFlag(Bit_IncludeAppendSaves);
	}

	public boolean isIncludeNoValueFields() {
		return isFlag(Bit_IncludeNoValueFields);
	}

	public boolean isSubmitCoordinates() {
		return isFlag(Bit_SubmitCoordinates);
	}

	public boolean isSubmitPDF() {
		return isFlag(Bit_SubmitPDF);
	}

	public boolean isXFDF() {
		return isFlag(Bit_XFDF);
	}
}
