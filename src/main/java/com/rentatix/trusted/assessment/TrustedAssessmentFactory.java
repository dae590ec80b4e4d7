/*
 * Processor factory registered under ID; for each document it creates a TrustedAssessment
 * processor bound to this factory and that document, ignoring the passed arguments.
 */
package com.rentatix.trusted.assessment;

import de.obvara.document.model.IDocument;
import de.obvara.processor.common.CommonProcessor;
import de.obvara.processor.document.common.CommonDocumentProcessorFactory;
import de.obvara.tools.functor.IArgs;

public class TrustedAssessmentFactory extends CommonDocumentProcessorFactory {

	/**
	 * The ID to be used to instantiate a {@link TrustedAssessmentFactory}
	 * processor.
	 */
	static public final String ID = "com.rentatix.trusted.assessment.TrustedAssessmentFactory";

	@Override
	protected CommonProcessor basicCreateDocumentProcessor(IDocument document,
			IArgs args) {
		return new TrustedAssessment(this, document);
	}

}
