/*
 * Makes one PropertiesTagDetector per document handed in, registered under the class name as its
 * id; the args are not passed on, so the detector works from the document alone.
 */
package com.rentatix.application.document.processor;

import de.obvara.document.model.IDocument;
import de.obvara.processor.common.CommonProcessor;
import de.obvara.processor.document.common.CommonDocumentProcessorFactory;
import de.obvara.tools.functor.IArgs;

/**
 * Creates {@link PropertiesTagDetector}s.
 */
public class PropertiesTagDetectorFactory extends CommonDocumentProcessorFactory {

	public static final String ID = PropertiesTagDetectorFactory.class.getName();

	public PropertiesTagDetectorFactory() {
		super();
		setId(ID);
	}

	@Override
	protected CommonProcessor basicCreateDocumentProcessor(IDocument document, IArgs args) {
		return new PropertiesTagDetector(this, document);
	}
}
