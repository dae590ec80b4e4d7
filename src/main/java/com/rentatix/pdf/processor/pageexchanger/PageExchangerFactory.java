/*
 * Registers under its own class name and builds one PageExchanger per document; the args given to
 * basicCreateDocumentProcessor are not passed on.
 */
package com.rentatix.pdf.processor.pageexchanger;

import de.obvara.document.model.IDocument;
import de.obvara.processor.common.CommonProcessor;
import de.obvara.processor.document.common.CommonDocumentProcessorFactory;
import de.obvara.tools.functor.IArgs;

/**
 * Creates {@link PageExchanger}s.
 */
public class PageExchangerFactory extends CommonDocumentProcessorFactory {

	public static final String ID = PageExchangerFactory.class.getName();

	public PageExchangerFactory() {
		super();
		setId(ID);
	}

	@Override
	protected CommonProcessor basicCreateDocumentProcessor(IDocument document, IArgs args) {
		// Each call returns a new exchanger bound to this factory.
		return new PageExchanger(this, document);
	}
}
