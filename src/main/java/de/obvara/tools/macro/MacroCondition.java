/*
 * Runs the if expression and picks the branch with isTrue; the chosen branch's value is the
 * result. Null, false, zero, and empty, "0" or "false" text all choose the else branch.
 */
package de.obvara.tools.macro;

import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.IFunctor;
import de.obvara.tools.functor.IFunctorCall;

/**
 * Runs the then expression when the if expression yields a true value, else the else expression.
 */
public class MacroCondition extends MacroFunctor {

	private IFunctor<?> elseExpression;

	private IFunctor<?> ifExpression;

	private IFunctor<?> thenExpression;

	@Override
	protected Object basicPerform(IFunctorCall call) throws FunctorException {
		// A missing if expression yields null and so takes the else branch. A missing branch
		// expression yields null as the result.
		if (isTrue(run(ifExpression, call))) {
			return run(thenExpression, call);
		}
		return run(elseExpression, call);
	}

	public IFunctor<?> getElseExpression() {
		return elseExpression;
	}

	public IFunctor<?> getIfExpression() {
		return ifExpression;
	}

	public IFunctor<?> getThenExpression() {
		return thenExpression;
	}

	public void setElseExpression(IFunctor<?> elseExpression) {
		this.elseExpression = elseExpression;
	}

	public void setIfExpression(IFunctor<?> ifExpression) {
		this.ifExpression = ifExpression;
	}

	public void setThenExpression(IFunctor<?> thenExpression) {
		this.thenExpression = thenExpression;
	}
}
