package com.rentatix.document.pdf;

import de.obvara.document.model.IDocument;
import de.obvara.tools.range.IRangeContext;

/**
 * Creates the page range context (first, last and current page) for a document.
 */
public interface IRangeContextFactory {

	/**
	 * Installed through PageProcessorTools.setRangeContextFactory, and used there in place of the
	 * plain page range.
	 */
	public IRangeContext createRangeContext(IDocument document);

}
