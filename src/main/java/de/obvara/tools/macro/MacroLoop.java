package de.obvara.tools.macro;

import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.IFunctor;
import de.obvara.tools.functor.IFunctorCall;

/**
 * Runs the init expression, then the do expression as long as the while expression yields a
 * true value (no while expression: until a break). Break and continue act on this loop.
 */
public class MacroLoop extends MacroFunctor {

	private IFunctor<?> doExpression;

	private IFunctor<?> initExpression;

	private IFunctor<?> whileExpression;

	@Override
	protected Object basicPerform(IFunctorCall call) throws FunctorException {
		Object result = null;
		// The value of init is dropped.
		run(initExpression, call);
		// With no while expression the loop only ends by break, by return or by an exception.
		while (whileExpression == null || isTrue(run(whileExpression, call))) {
			try {
				// result keeps the value of the last do round that completed. A round left by
				// break or continue keeps the earlier value, and with no round the result is null.
				result = run(doExpression, call);
			} catch (BreakSignal signal) {
				break;
			} catch (ContinueSignal signal) {
				// Goes back to the while test; the init expression is not run again.
				continue;
			}
		}
		return result;
	}

	public IFunctor<?> getDoExpression() {
		return doExpression;
	}

	public IFunctor<?> getInitExpression() {
		return initExpression;
	}

	public IFunctor<?> getWhileExpression() {
		return whileExpression;
	}

	public void setDoExpression(IFunctor<?> doExpression) {
		this.doExpression = doExpression;
	}

	public void setInitExpression(IFunctor<?> initExpression) {
		this.initExpression = initExpression;
	}

	public void setWhileExpression(IFunctor<?> whileExpression) {
		this.whileExpression = whileExpression;
	}
}
