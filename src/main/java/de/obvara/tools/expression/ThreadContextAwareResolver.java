package de.obvara.tools.expression;

import de.obvara.tools.functor.IArgs;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Resolves through the evaluators attached to the current thread, the most recent first. Code
 * running a request attaches its evaluator so global templates can see it while it runs.
 */
public class ThreadContextAwareResolver implements IStringEvaluator {

	/**
	 * Per thread: evaluators attached in one thread are invisible to the others.
	 */
	private static final ThreadLocal<Deque<IStringEvaluator>> attached = new ThreadLocal<Deque<IStringEvaluator>>();

	public static void attach(IStringEvaluator evaluator) {
		Deque<IStringEvaluator> stack = attached.get();
		if (stack == null) {
			stack = new ArrayDeque<IStringEvaluator>();
			attached.set(stack);
		}
		// push adds at the head, so the latest attached evaluator is asked first.
		stack.push(evaluator);
	}

	public static void detach(IStringEvaluator evaluator) {
		Deque<IStringEvaluator> stack = attached.get();
		if (stack == null) {
			return;
		}
		// Removes the most recent equal entry, so attach and detach of the same evaluator nest. An
		// empty stack is dropped, so an idle thread keeps nothing.
		stack.removeFirstOccurrence(evaluator);
		if (stack.isEmpty()) {
			attached.remove();
		}
	}

	public static boolean isAttached() {
		Deque<IStringEvaluator> stack = attached.get();
		return stack != null && !stack.isEmpty();
	}

	@Override
	public Object evaluate(String expression, IArgs args) throws EvaluationException {
		Deque<IStringEvaluator> stack = attached.get();
		if (stack == null || stack.isEmpty()) {
			throw new EvaluationException("can't evaluate '" + expression + "'"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		// The copy is in head-first order, the latest attached first.
		return ExpressionTools.evaluateFirst(stack.toArray(new IStringEvaluator[stack.size()]), expression, args);
	}
}
