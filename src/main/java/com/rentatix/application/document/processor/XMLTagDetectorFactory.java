/*
 * Registers under its own class name as identifier and builds one XMLTagDetector per document.
 */
package com.rentatix.application.document.processor;

import de.obvara.document.model.IDocument;
import de.obvara.processor.common.CommonProcessor;
import de.obvara.processor.document.common.CommonDocumentProcessorFactory;
import de.obvara.tools.functor.IArgs;

/**
 * Creates {@link XMLTagDetector}s.
 */
public class XMLTagDetectorFactory extends CommonDocumentProcessorFactory {

	public static final String ID = XMLTagDetectorFactory.class.getName();

	public XMLTagDetectorFactory() {
		super();
		setId(ID);
	}

	@Override
	protected CommonProcessor basicCreateDocumentProcessor(IDocument document, IArgs args) {
		// The args are not passed on; the detector gets only this factory and the document.
		return new XMLTagDetector(this, document);
	}
}
