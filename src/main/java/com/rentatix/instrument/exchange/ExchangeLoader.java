/*
 * Loader that opens a document through an importer factory given at construction. The locator must
 * be set before the run; basicRun then drives the import through WizardTools with the locator as
 * "importLocator", stores the produced document and signals ok().
 */
package com.rentatix.instrument.exchange;

import com.rentatix.claptz.common.wizard.WizardTools;
import com.rentatix.instrument.exchange.framework.IImporterFactory;

import de.obvara.document.model.IDocument;
import de.obvara.processor.common.CommonProcessor;
import de.obvara.processor.document.model.ILoader;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.FunctorCancelledException;
import de.obvara.tools.functor.FunctorExecutionException;
import de.obvara.tools.locator.ILocator;

public class ExchangeLoader extends CommonProcessor implements ILoader {
	private ILocator locator;

	private IDocument document;

	private IImporterFactory importerFactory;

	public ExchangeLoader(IFactory factory, IImporterFactory importerFactory) {
		super(factory);
		this.importerFactory = importerFactory;
	}

	protected void basicRun() throws Exception {
		Args args = Args.create();
		args.put("importLocator", getLocator());
		try {
			Object result = WizardTools.processProcessor(getImporterFactory(),
					args);
			// Any result that is not a document, null included, fails the run.
			if (!(result instanceof IDocument)) {
				throw new RuntimeException("not a document");
			}
			setDocument((IDocument) result);
			ok();
		} catch (FunctorCancelledException e) {
			// A cancelled import cancels this processor rather than failing it.
			cancel();
		} catch (FunctorExecutionException e) {
			// An execution failure rethrows its cause directly, so the run fails with the
			// importer's own exception.
			throw (Exception) e.getCause();
		}
	}

	public IDocument getDocument() {
		return document;
	}

	protected String getDocumentDescription() {
		return "";
	}

	public IImporterFactory getImporterFactory() {
		return importerFactory;
	}

	public ILocator getLocator() {
		return locator;
	}

	public void setDocument(IDocument document) {
		this.document = document;
	}

	public void setLocator(ILocator locator) {
		this.locator = locator;
	}

}
