/*
 * Provides an export command that is enabled only when the active window's subject is a document
 * processor whose document type has at least one exporter factory. When performed, it hands the
 * window and the current document to the exporter selection wizard.
 */
package com.rentatix.instrument.exchange;

import com.rentatix.claptz.application.model.ApplicationTools;
import com.rentatix.instrument.exchange.framework.IExporterFactory;
import com.rentatix.claptz.application.model.IApplicationWindow;
import com.rentatix.claptz.common.wizard.WizardTools;

import de.obvara.document.model.DocumentEnvironment;
import de.obvara.processor.document.model.IDocumentProcessor;
import de.obvara.tools.action.Action;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.FunctorCancelledException;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.IFunctorCall;

public class ExportAction extends Action {

	@Override
	public boolean isChecked(IFunctorCall call) {
		return false;
	}

	@Override
	public boolean isEnabled(IFunctorCall call) {
		IApplicationWindow applicationWindow = ApplicationTools
				.getApplicationWindow(call.getArgs());
		if (applicationWindow == null){
			return false;
		}
		// The subject must be a document processor because the exporter lookup below is keyed on
		// its document's type; any other subject disables the action.
		if (! (applicationWindow.getSubject() instanceof IDocumentProcessor)){
			return false;
		}
		// are there any exporters in the environment for the given document
		IExporterFactory[] factories = ExchangeTools.getExporterFactories(((IDocumentProcessor) applicationWindow.getSubject()).getDocument().getType());
		return factories.length > 0;
	}

	@Override
	public Object perform(IFunctorCall functorCall) throws FunctorException {
		IApplicationWindow applicationWindow = ApplicationTools
				.getApplicationWindow(functorCall.getArgs());
		Args args = Args.create();
		args.put("component",applicationWindow);
		// The document is taken from the global document environment rather than from the window
		// subject inspected in isEnabled.
		args.put("document", DocumentEnvironment.get().getCurrentDocument());
		try {
			WizardTools.processWizardFactoryId("com.rentatix.instrument.exchange.wizard.ex.ExporterSelectionWizardFactory",args);					
		}
		catch (FunctorCancelledException e){
			// A cancelled wizard is not treated as an error and returns null, the same as a
			// completed one; other exceptions propagate.
			return null;
		}
		return null;
	}

}
