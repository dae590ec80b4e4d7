/*
 * Runs the block list in order and returns the last value. A FunctorException or RuntimeException
 * raised there goes to the error list, which runs with the exception stored under "error" and
 * whose last value becomes the result. Break, continue and return signals are rethrown unchanged,
 * as is any failure when the error list is empty. The finally list runs after either path and its
 * values are discarded.
 */
package de.obvara.tools.macro;

import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.functor.IFunctor;
import de.obvara.tools.functor.IFunctorCall;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs its expressions one after the other; the last value is the result. When one fails, the
 * error expressions run (the exception is in the argument "error"); without error expressions
 * the failure goes on. The finally expressions run in any case.
 */
public class MacroBlock extends MacroFunctor {

	public static final String ARG_ERROR = "error"; //$NON-NLS-1$

	private final List<IFunctor> blockExpressions = new ArrayList<IFunctor>();

	private final List<IFunctor> errorExpressions = new ArrayList<IFunctor>();

	private final List<IFunctor> finallyExpressions = new ArrayList<IFunctor>();

	public void addBlockExpression(IFunctor expression) {
		blockExpressions.add(expression);
	}

	public void addBlockExpression(int index, IFunctor expression) {
		blockExpressions.add(index, expression);
	}

	public void addErrorExpression(IFunctor expression) {
		errorExpressions.add(expression);
	}

	public void addErrorExpression(int index, IFunctor expression) {
		errorExpressions.add(index, expression);
	}

	public void addFinallyExpression(IFunctor expression) {
		finallyExpressions.add(expression);
	}

	public void addFinallyExpression(int index, IFunctor expression) {
		finallyExpressions.add(index, expression);
	}

	@Override
	protected Object basicPerform(IFunctorCall call) throws FunctorException {
		Object result = null;
		try {
			// Iterating over a copy means an expression that adds or removes block expressions
			// cannot break the running loop; such changes take effect on the next run.
			for (IFunctor expression : new ArrayList<IFunctor>(blockExpressions)) {
				result = run(expression, call);
			}
		} catch (FunctorException | RuntimeException e) {
			// The control-flow signals must pass through so the enclosing loop or the outermost
			// element can act on them; catching them here would treat a break as an error.
			if (e instanceof BreakSignal || e instanceof ContinueSignal || e instanceof ReturnSignal
					|| errorExpressions.isEmpty()) {
				throw e;
			}
			IArgs args = call == null ? null : call.getArgs();
			if (args != null) {
				args.put(ARG_ERROR, e);
			}
			// A failure inside an error expression is not caught again; it leaves the block once
			// the finally list has run.
			for (IFunctor expression : new ArrayList<IFunctor>(errorExpressions)) {
				result = run(expression, call);
			}
		} finally {
			// Values of the finally expressions never replace the result, and a failure here
			// replaces any exception still on its way out.
			for (IFunctor expression : new ArrayList<IFunctor>(finallyExpressions)) {
				run(expression, call);
			}
		}
		return result;
	}

	public List<IFunctor> getBlockExpressions() {
		return blockExpressions;
	}

	public List<IFunctor> getErrorExpressions() {
		return errorExpressions;
	}

	public List<IFunctor> getFinallyExpressions() {
		return finallyExpressions;
	}

	public boolean removeBlockExpression(IFunctor expression) {
		return blockExpressions.remove(expression);
	}

	public boolean removeErrorExpression(IFunctor expression) {
		return errorExpressions.remove(expression);
	}

	public boolean removeFinallyExpression(IFunctor expression) {
		return finallyExpressions.remove(expression);
	}
}
