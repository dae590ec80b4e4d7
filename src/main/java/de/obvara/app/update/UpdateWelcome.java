package de.obvara.app.update;

import de.obvara.tools.bean.BeanComponent;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.IFunctor;
import de.obvara.tools.functor.IFunctorCall;
import de.obvara.tools.yalf.api.ILogger;

/**
 * This is the trigger for the update check on startup
 * 
 */
@BeanComponent(role = "application.welcome")
public class UpdateWelcome implements IFunctor<Object> {

	private static final ILogger Log = PACKAGE.Log;

	public UpdateWelcome() {
		super();
	}
	
	/**
	 * Called as an application welcome component at startup.
	 */
	@Override
	public Object perform(IFunctorCall call) throws FunctorException {
		// The preference defaults to true, so the check runs unless the user turned it off.
		if (UpdateEnvironment.get().isCheckOnStartup()) {
			// if the user configured this, fork an asynchronous late update check.
			new UpdateCheckActivity().enter();
		} else {
			Log.info("update check disabled");
		}
		return null;
	}
}
