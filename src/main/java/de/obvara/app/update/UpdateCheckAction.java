package de.obvara.app.update;

import de.obvara.tools.action.Action;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.IFunctorCall;

/**
 * Menu action of the manual update check ({@link UpdateEnvironment#updateCheck()}): it shows the
 * updates offered, and also that there are none.
 */
public class UpdateCheckAction extends Action {

	@Override
	public Object perform(IFunctorCall call) throws FunctorException {
		// The check is called directly; this action's result is always null.
		UpdateEnvironment.updateCheck();
		return null;
	}
}
