/*
 * Creates a DefaultDocumentConverter for a document and sets its target type from the targetType
 * argument, which may be a document type, an id looked up by its string form, or absent to allow
 * any target.
 */
package com.rentatix.converter.common;

import de.obvara.document.model.IDocument;
import de.obvara.processor.common.CommonProcessor;
import de.obvara.processor.document.common.CommonDocumentProcessorFactory;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

public class DefaultDocumentConverterFactory extends
		CommonDocumentProcessorFactory {

	@Override
	protected CommonProcessor basicCreateDocumentProcessor(IDocument document,
			IArgs args) throws ObjectCreationException {
		DefaultDocumentConverter processor = new DefaultDocumentConverter(this,
				document);
		processor.setTargetType(DefaultDocumentConverter.getTargetType(args));
		return processor;
	}

}
