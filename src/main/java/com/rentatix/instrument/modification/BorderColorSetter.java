/*
 * Sets the environment's border colour for the window found in the call arguments and returns
 * `null`.
 */
package com.rentatix.instrument.modification;

import com.rentatix.claptz.application.model.ApplicationTools;
import com.rentatix.claptz.application.model.IApplicationWindow;

import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.IFunctor;
import de.obvara.tools.functor.IFunctorCall;

public class BorderColorSetter implements IFunctor {

	public Object perform(IFunctorCall call) throws FunctorException {
		IApplicationWindow appWindow = ApplicationTools
				.getApplicationWindow(call.getArgs());
		// The first argument must be a `float[]`, or the cast fails with `ClassCastException`.
		float[] rgb = (float[]) call.getArgs().get(0);
		ModificationEnvironment.get().setBorderColor(appWindow, rgb);
		return null;
	}
}
