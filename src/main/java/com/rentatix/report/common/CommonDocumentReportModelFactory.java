package com.rentatix.report.common;

import com.rentatix.report.base.IDocumentReportCreator;

import de.obvara.processor.document.common.CommonDocumentProcessorFactory;

/**
 * Creates the processors making report models of a class from documents.
 *
 * @param <M>
 *            the model class
 */
@SuppressWarnings("rawtypes")
public abstract class CommonDocumentReportModelFactory<M> extends CommonDocumentProcessorFactory {

	protected CommonDocumentReportModelFactory() {
		super();
	}

	/**
	 * The class of the models made.
	 */
	public abstract Class<M> getModelClass();

	@Override
	public Class getResultType() {
		// Registered under IDocumentReportCreator, where the generic report creator looks up model
		// factories.
		return IDocumentReportCreator.class;
	}
}
