/*
 * Answers true only when the call arguments resolve to an application window that has a component;
 * a missing window or a missing component gives false.
 */
package de.obvara.stage.report.signature;

import com.rentatix.claptz.application.model.ApplicationTools;
import com.rentatix.claptz.application.model.IApplicationWindow;

import de.obvara.tools.functor.CommonFunctor;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.IFunctorCall;

public class CreateReportDialogEnabled extends CommonFunctor {

	public CreateReportDialogEnabled() {
		super();
	}

	public Object perform(IFunctorCall call) throws FunctorException {
		IApplicationWindow window = ApplicationTools.getApplicationWindow(call
				.getArgs());
		// The null check on window keeps getComponent from being called on null.
		return (window != null) && (window.getComponent() != null);
	}
}
