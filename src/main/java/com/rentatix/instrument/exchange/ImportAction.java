/*
 * Provides an import command that is always enabled and runs the importer selection wizard for the
 * active window. When the wizard yields a document, the document is opened by invoking its view
 * method and is then released.
 */
package com.rentatix.instrument.exchange;

import com.rentatix.claptz.application.model.ApplicationTools;
import com.rentatix.claptz.application.model.IApplicationWindow;
import com.rentatix.claptz.common.wizard.WizardTools;

import de.obvara.document.model.IDocument;
import de.obvara.tools.action.Action;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.FunctorCancelledException;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.FunctorExecutionException;
import de.obvara.tools.functor.IFunctorCall;
import de.obvara.tools.reflect.MethodException;

public class ImportAction extends Action {

	@Override
	public boolean isChecked(IFunctorCall call) {
		return false;
	}

	@Override
	public boolean isEnabled(IFunctorCall call) {
		return true;
	}

	@Override
	public Object perform(IFunctorCall functorCall) throws FunctorException {
		IApplicationWindow applicationWindow = ApplicationTools
				.getApplicationWindow(functorCall.getArgs());
		Args args = Args.create();
		args.put("component",applicationWindow);		
		try {
			// The wizard result is untyped; processResult acts only on an IDocument and ignores
			// anything else, including null.
			Object documentCandidate = WizardTools.processWizardFactoryId("com.rentatix.instrument.exchange.wizard.im.ImporterSelectionWizardFactory",args);
			processResult(documentCandidate);		
		}
		catch (FunctorCancelledException e){
			return null;
		}
		return null;
	}

	protected void processResult(Object resultCandidate) throws FunctorException {
		if (resultCandidate instanceof IDocument) {
			processResultDocument((IDocument)resultCandidate);
		}
	}

	protected void processResultDocument(IDocument document) throws FunctorException {
		if (document == null)
			return;
		try {
			document.invoke("view", Args.create());
		} catch (MethodException e) {
			// The cause is preferred so that the thrown FunctorExecutionException reports the
			// failure of the view call itself rather than the MethodException wrapping it.
			Throwable exception;
			if (e.getCause() != null){
				exception = e.getCause();
			} else {
				exception = e;
			}
			throw new FunctorExecutionException(exception);
		} finally {
			// This runs whether or not view succeeded, so the reference is always given up once
			// this method ends; the document passes itself as the argument.
			document.release(document);
		}
	}

	
}
