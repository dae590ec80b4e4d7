package de.obvara.pdf.signature.common;

import de.obvara.pdf.pd.PDAFSignatureField;
import de.obvara.pdf.pd.PDAcroForm;
import de.obvara.pdf.pd.PDAcroFormField;
import de.obvara.pdf.pd.PDDocument;

import java.util.ArrayList;
import java.util.List;

/**
 * Static helpers for the signatures of a PDF document.
 */
public class PDSignatureTools {

	/**
	 * The signature fields of the document that hold a signature, in the order of the form.
	 */
	public static List<PDAFSignatureField> getSignedFields(PDDocument doc) {
		List<PDAFSignatureField> result = new ArrayList<>();
		PDAcroForm form = doc.getAcroForm();
		if (form == null) {
			return result;
		}
		// Only leaf fields are checked; a document without a form gives an empty, modifiable list.
		for (PDAcroFormField field : form.collectLeafFields()) {
			if (field instanceof PDAFSignatureField && ((PDAFSignatureField) field).isSigned()) {
				result.add((PDAFSignatureField) field);
			}
		}
		return result;
	}

	/**
	 * The signature fields of the document that hold no signature yet, in the order of the form.
	 */
	public static List<PDAFSignatureField> getUnsignedFields(PDDocument doc) {
		List<PDAFSignatureField> result = new ArrayList<>();
		PDAcroForm form = doc.getAcroForm();
		if (form == null) {
			return result;
		}
		// The complement of the signed fields, with the same leaf fields and order.
		for (PDAcroFormField field : form.collectLeafFields()) {
			if (field instanceof PDAFSignatureField && !((PDAFSignatureField) field).isSigned()) {
				result.add((PDAFSignatureField) field);
			}
		}
		return result;
	}

	private PDSignatureTools() {
	}
}
