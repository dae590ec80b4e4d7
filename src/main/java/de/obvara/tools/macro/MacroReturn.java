/*
 * Evaluates its expression and throws the value inside a ReturnSignal. MacroBlock lets the signal
 * through, and the outermost MacroFunctor running on the thread catches it and returns that value.
 */
package de.obvara.tools.macro;

import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.IFunctor;
import de.obvara.tools.functor.IFunctorCall;

/**
 * Ends the macro with the value of its expression.
 */
public class MacroReturn extends MacroFunctor {

	private IFunctor<?> valueExpression;

	@Override
	protected Object basicPerform(IFunctorCall call) throws FunctorException {
		throw new ReturnSignal(run(valueExpression, call));
	}

	public IFunctor<?> getValueExpression() {
		return valueExpression;
	}

	public void setValueExpression(IFunctor<?> valueExpression) {
		this.valueExpression = valueExpression;
	}
}
