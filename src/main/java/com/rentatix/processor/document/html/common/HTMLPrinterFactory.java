/*
 * Factory, registered under ID, that creates a new HTMLPrinter bound to this factory for each
 * document requested; the args are ignored.
 */
package com.rentatix.processor.document.html.common;

import de.obvara.document.model.IDocument;
import de.obvara.processor.common.CommonProcessor;
import de.obvara.processor.document.common.CommonDocumentProcessorFactory;
import de.obvara.tools.functor.IArgs;

public class HTMLPrinterFactory extends CommonDocumentProcessorFactory {

	public static final String ID = "com.rentatix.document.html.HTMLPrinterFactory"; //$NON-NLS-1$

	@Override
	protected CommonProcessor basicCreateDocumentProcessor(IDocument document,
			IArgs args) {
		return new HTMLPrinter(this, document);
	}

}
