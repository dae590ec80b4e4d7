/*
 * Base factory for the converters above: each converter comes from the subclass hook
 * basicCreateDocumentConverter and then gets its destination from the locator argument.
 */
package com.rentatix.converter.common;

import com.rentatix.application.common.ApplicationLocatorFactory;

import de.obvara.document.model.IDocument;
import de.obvara.processor.common.CommonProcessor;
import de.obvara.processor.document.common.CommonDocumentProcessorFactory;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

public abstract class CommonDocumentConverterFactory extends
		CommonDocumentProcessorFactory implements IDocumentConverterFactory {

	protected CommonDocumentConverterFactory() {
		super();
	}

	protected abstract CommonDocumentConverter basicCreateDocumentConverter(
			IDocument document, IArgs args) throws ObjectCreationException;

	protected CommonProcessor basicCreateDocumentProcessor(
			IDocument document, IArgs args) throws ObjectCreationException {
		CommonDocumentConverter result = basicCreateDocumentConverter(document,
				args);
		// Without a locator argument the default is null, so the converter falls back to a
		// temporary destination.
		result.setLocator(ArgTools.getLocator(args, IDocumentConverter.ARG_LOCATOR, null,
				ApplicationLocatorFactory.get()));
		return result;
	}

}
