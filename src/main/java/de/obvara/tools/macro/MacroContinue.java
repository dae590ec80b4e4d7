package de.obvara.tools.macro;

import de.obvara.tools.functor.IFunctorCall;

/**
 * Goes on with the next round of the innermost loop.
 */
public class MacroContinue extends MacroFunctor {

	@Override
	protected Object basicPerform(IFunctorCall call) {
		// Caught by the nearest MacroLoop, which goes back to its while test; outside any loop the
		// outermost element ends with null.
		throw new ContinueSignal();
	}
}
