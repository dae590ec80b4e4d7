/*
 * Registers under its own class name and builds one PageDeleter per document; the args given to
 * basicCreateDocumentProcessor are not passed on to it.
 */
package com.rentatix.pdf.processor.pagedeleter;

import de.obvara.document.model.IDocument;
import de.obvara.processor.common.CommonProcessor;
import de.obvara.processor.document.common.CommonDocumentProcessorFactory;
import de.obvara.tools.functor.IArgs;

/**
 * Creates {@link PageDeleter}s.
 */
public class PageDeleterFactory extends CommonDocumentProcessorFactory {

	public static final String ID = PageDeleterFactory.class.getName();

	public PageDeleterFactory() {
		super();
		setId(ID);
	}

	@Override
	protected CommonProcessor basicCreateDocumentProcessor(IDocument document, IArgs args) {
		// Each call returns a new deleter bound to this factory.
		return new PageDeleter(this, document);
	}
}
