/*
 * Registers under its own class name and builds one PDFContentTagDetector per document; the args
 * given to basicCreateDocumentProcessor are not passed to the detector.
 */
package com.rentatix.pdf.processor.tagdetector;

import de.obvara.document.model.IDocument;
import de.obvara.processor.common.CommonProcessor;
import de.obvara.processor.document.common.CommonDocumentProcessorFactory;
import de.obvara.tools.functor.IArgs;

/**
 * Creates {@link PDFContentTagDetector}s (tags from keywords in the text of a PDF).
 */
public class PDFContentTagDetectorFactory extends CommonDocumentProcessorFactory {

	public static final String ID = PDFContentTagDetectorFactory.class.getName();

	public PDFContentTagDetectorFactory() {
		super();
		setId(ID);
	}

	@Override
	protected CommonProcessor basicCreateDocumentProcessor(IDocument document, IArgs args) {
		// Each call returns a new detector that receives this factory.
		return new PDFContentTagDetector(this, document);
	}
}
