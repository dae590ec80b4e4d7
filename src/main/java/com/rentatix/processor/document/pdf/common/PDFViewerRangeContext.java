/*
 * Range context for a document that accepts only AbstractPDFViewer viewers and ignores every other
 * kind of viewer.
 */
package com.rentatix.processor.document.pdf.common;

import com.rentatix.application.pdf.common.AbstractPDFViewer;
import com.rentatix.pdf.processor.common.ViewerRangeContext;

import de.obvara.document.model.IDocument;
import de.obvara.processor.document.model.IViewer;

public class PDFViewerRangeContext extends ViewerRangeContext {

	public PDFViewerRangeContext(IDocument document) {
		super(document);
	}

	protected boolean acceptViewer(IViewer viewer) {
		return viewer instanceof AbstractPDFViewer;
	}

}
