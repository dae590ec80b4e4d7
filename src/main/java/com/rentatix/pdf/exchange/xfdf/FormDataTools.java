package com.rentatix.pdf.exchange.xfdf;

import de.obvara.document.common.CommonDocument;
import de.obvara.document.model.IDocument;
import de.obvara.pdf.pd.PDDocument;

import org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm;

/**
 * Helpers of the form data exchange: the PDF model of a document and telling a document's
 * viewers that importing changed it.
 */
public class FormDataTools {

	/**
	 * Mark the document changed and tell its listeners.
	 */
	public static void documentChanged(IDocument document) {
		((PDDocument) document.getImpl()).setDirty(true);
		// Only a CommonDocument gets the changed flag and the notification; other documents are
		// just marked dirty.
		if (document instanceof CommonDocument) {
			((CommonDocument<?>) document).setChanged(true);
			((CommonDocument<?>) document).triggerChangedAll();
		}
	}

	/**
	 * The interactive form of the document or null if it has none.
	 */
	public static PDAcroForm getAcroForm(IDocument document) {
		return getPDFBox(document).getDocumentCatalog().getAcroForm();
	}

	public static org.apache.pdfbox.pdmodel.PDDocument getPDFBox(IDocument document) {
		// The cast is unchecked: the document must be backed by a PDDocument, otherwise it throws
		// ClassCastException.
		return ((PDDocument) document.getImpl()).cosGetDoc().cosGetPDFBox();
	}

	private FormDataTools() {
	}
}
