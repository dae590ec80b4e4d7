package com.rentatix.report.common;

import com.rentatix.report.base.IDocumentReportCreator;

import de.obvara.document.model.IDocument;
import de.obvara.processor.document.common.CommonDocumentProcessor;
import de.obvara.tools.factory.IFactory;

/**
 * Creates the report model of a document (e.g. the validation result of its signatures); the
 * model is the processor's result.
 */
public abstract class CommonDocumentReportCreator extends CommonDocumentProcessor implements IDocumentReportCreator {

	protected CommonDocumentReportCreator(IFactory factory, IDocument document) {
		super(factory, document);
	}

	@Override
	protected void basicRun() throws Exception {
		// The model becomes the processor's result, which ProcessorResults.resultOf returns; an
		// exception from createModel skips ok().
		setResult(createModel(getDocument()));
		ok();
	}

	/**
	 * The report model of the document.
	 */
	protected abstract Object createModel(IDocument document) throws Exception;
}
