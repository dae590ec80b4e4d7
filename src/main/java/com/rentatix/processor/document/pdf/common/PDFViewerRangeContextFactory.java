/*
 * Supplies a new PDFViewerRangeContext for the given document on each call.
 */
package com.rentatix.processor.document.pdf.common;

import com.rentatix.document.pdf.IRangeContextFactory;

import de.obvara.document.model.IDocument;
import de.obvara.tools.range.IRangeContext;

public class PDFViewerRangeContextFactory implements IRangeContextFactory {

	public IRangeContext createRangeContext(IDocument document) {
		return new PDFViewerRangeContext(document);
	}

}
