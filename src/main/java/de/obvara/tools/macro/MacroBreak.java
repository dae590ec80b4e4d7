/*
 * Throws a BreakSignal, which the nearest enclosing MacroLoop catches to stop looping.
 */
package de.obvara.tools.macro;

import de.obvara.tools.functor.IFunctorCall;

/**
 * Leaves the innermost loop.
 */
public class MacroBreak extends MacroFunctor {

	@Override
	protected Object basicPerform(IFunctorCall call) {
		throw new BreakSignal();
	}
}
