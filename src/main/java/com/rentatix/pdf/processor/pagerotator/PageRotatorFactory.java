/*
 * Registers under its own class name and builds one PageRotator per document; the args given to
 * basicCreateDocumentProcessor are not passed on.
 */
package com.rentatix.pdf.processor.pagerotator;

import de.obvara.document.model.IDocument;
import de.obvara.processor.common.CommonProcessor;
import de.obvara.processor.document.common.CommonDocumentProcessorFactory;
import de.obvara.tools.functor.IArgs;

/**
 * Creates {@link PageRotator}s.
 */
public class PageRotatorFactory extends CommonDocumentProcessorFactory {

	public static final String ID = PageRotatorFactory.class.getName();

	public PageRotatorFactory() {
		super();
		setId(ID);
	}

	@Override
	protected CommonProcessor basicCreateDocumentProcessor(IDocument document, IArgs args) {
		// Each call returns a new rotator bound to this factory.
		return new PageRotator(this, document);
	}
}
