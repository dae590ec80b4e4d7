/*
 * Registers under its own class name and builds one PageInserter per document; the args given to
 * basicCreateDocumentProcessor are not passed on.
 */
package com.rentatix.pdf.processor.pageinserter;

import de.obvara.document.model.IDocument;
import de.obvara.processor.common.CommonProcessor;
import de.obvara.processor.document.common.CommonDocumentProcessorFactory;
import de.obvara.tools.functor.IArgs;

/**
 * Creates {@link PageInserter}s.
 */
public class PageInserterFactory extends CommonDocumentProcessorFactory {

	public static final String ID = PageInserterFactory.class.getName();

	public PageInserterFactory() {
		super();
		setId(ID);
	}

	@Override
	protected CommonProcessor basicCreateDocumentProcessor(IDocument document, IArgs args) {
		// Each call returns a new inserter bound to this factory.
		return new PageInserter(this, document);
	}
}
