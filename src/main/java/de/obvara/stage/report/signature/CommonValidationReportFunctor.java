/*
 * Base functor that extracts the request event from the call arguments and delegates to
 * basicPerform only when the event targets an IViewer. Any other target yields FALSE without
 * calling the subclass.
 */
package de.obvara.stage.report.signature;

import de.obvara.processor.document.model.IViewer;
import de.obvara.tools.event.wrapper.EventTools;
import de.obvara.tools.event.wrapper.IRequestEvent;
import de.obvara.tools.functor.CommonFunctor;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.IFunctorCall;

public abstract class CommonValidationReportFunctor extends CommonFunctor {

	@Override
	public Object perform(IFunctorCall call) throws FunctorException {
		IRequestEvent event = EventTools.getJEvent(call.getArgs());
		if (!(event.getTarget() instanceof IViewer)) {
			return Boolean.FALSE;
		}
		IViewer viewer = (IViewer) event.getTarget();
		// The boolean is boxed because perform must return an Object.
		return new Boolean(basicPerform(viewer));
	}

	protected abstract boolean basicPerform(IViewer viewer)
			throws FunctorException;

}
