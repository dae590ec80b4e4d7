package com.rentatix.instrument.exchange.framework;

import de.obvara.document.model.IDocument;
import de.obvara.processor.document.common.CommonDocumentProcessor;
import de.obvara.tools.factory.IFactory;

/**
 *  Common baseclass for exporter implementations working on a document
 * 
 */
public class CommonExporter extends CommonDocumentProcessor {

	/**
	 * The exporter processes the given document for its factory.
	 */
	public CommonExporter(IFactory factory, IDocument document) {
		super(factory, document);
	}

}
