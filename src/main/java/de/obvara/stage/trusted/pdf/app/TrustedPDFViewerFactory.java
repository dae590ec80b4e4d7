/*
 * Creates a TrustedPDFViewer for each PDF document that has a first page and turns the ruler off
 * on it.
 */
package de.obvara.stage.trusted.pdf.app;

import com.rentatix.application.processor.DocumentViewPartProcessor;
import com.rentatix.application.processor.DocumentViewPartProcessorFactory;
import com.rentatix.document.pdf.PDFDocument;

import de.obvara.document.model.IDocument;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.tools.functor.IArgs;

public class TrustedPDFViewerFactory extends DocumentViewPartProcessorFactory {
	public static final String ID = TrustedPDFViewerFactory.class.getName();

	@Override
	protected DocumentViewPartProcessor basicCreateDocumentViewPartProcessor(
			IDocument document, IArgs args) {
		// Reads the page tree from the document's implementation, which is cast to PDDocument.
		PDDocument pdDocument = (PDDocument) document.getImpl();
		// Checked up front because basicStart calls setPage on the first page. A missing page tree
		// or first page throws IllegalStateException before any viewer is built.
		if (pdDocument.getPageTree() == null
				|| pdDocument.getPageTree().getFirstPage() == null) {
			throw new IllegalStateException("document must have pages");
		}
		TrustedPDFViewer view = new TrustedPDFViewer(this,
				(PDFDocument) document);
		view.setShowRuler(false);
		return view;
	}

}
