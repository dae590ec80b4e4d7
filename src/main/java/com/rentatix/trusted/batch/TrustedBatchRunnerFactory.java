/*
 * Creates the trusted batch runner as the view part for a document. The document must be a
 * BatchDocument or the cast throws ClassCastException, and the passed arguments are not used.
 */
package com.rentatix.trusted.batch;

import com.rentatix.application.processor.DocumentViewPartProcessor;
import com.rentatix.application.processor.DocumentViewPartProcessorFactory;
import com.rentatix.document.batch.BatchDocument;

import de.obvara.document.model.IDocument;
import de.obvara.tools.functor.IArgs;

public class TrustedBatchRunnerFactory extends
		DocumentViewPartProcessorFactory {

	/**
	 * The ID to be used to instantiate a {@link TrustedBatchRunnerFactory}
	 * processor.
	 */
	static public final String ID = "com.rentatix.trusted.batch.TrustedBatchRunnerFactory";

	@Override
	protected DocumentViewPartProcessor basicCreateDocumentViewPartProcessor(
			IDocument document, IArgs args) {
		return new TrustedBatchRunner(this, (BatchDocument) document);
	}

}
