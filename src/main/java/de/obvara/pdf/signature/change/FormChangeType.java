package de.obvara.pdf.signature.change;

import de.obvara.pdf.pd.PDAFSignatureField;
import de.obvara.pdf.pd.PDAcroFormField;
import de.obvara.pdf.pd.PDSignature;
import de.obvara.pdf.cos.COSName;

/**
 * The kinds of form fields a change is reported for.
 */
public class FormChangeType {

	public static final String TYPE_SIGNATURE = "signature"; //$NON-NLS-1$

	public static final String TYPE_TIMESTAMP = "timestamp"; //$NON-NLS-1$

	public static final String TYPE_TEXT = "text"; //$NON-NLS-1$

	public static final String TYPE_BUTTON = "button"; //$NON-NLS-1$

	public static final String TYPE_CHOICE = "choice"; //$NON-NLS-1$

	public static final String TYPE_UNKNOWN = "unknown"; //$NON-NLS-1$

	/**
	 * A signature field counts as a timestamp only when its signature has this subfilter.
	 */
	private static final COSName CN_SubFilter_RFC3161 = COSName.constant("ETSI.RFC3161"); //$NON-NLS-1$

	/**
	 * The change type of a field: a signature field holding a document timestamp is
	 * {@link #TYPE_TIMESTAMP}.
	 */
	public static String getType(PDAcroFormField field) {
		if (field == null) {
			return TYPE_UNKNOWN;
		}
		// Signature fields are checked first; a signature field without a signature object is a
		// signature, not unknown.
		if (field.isTypeSig()) {
			PDSignature signature = field instanceof PDAFSignatureField ? ((PDAFSignatureField) field).getSignature()
					: null;
			if (signature != null && CN_SubFilter_RFC3161.equals(signature.cosGetSubFilter())) {
				return TYPE_TIMESTAMP;
			}
			return TYPE_SIGNATURE;
		}
		if (field.isTypeTx()) {
			return TYPE_TEXT;
		}
		if (field.isTypeBtn()) {
			return TYPE_BUTTON;
		}
		if (field.isTypeCh()) {
			return TYPE_CHOICE;
		}
		return TYPE_UNKNOWN;
	}

	private FormChangeType() {
	}
}
