/*
 * Resolves each expression against the argument list fixed at construction; the args passed per
 * call are only handed on to navigation.
 */
package de.obvara.tools.expression;

import de.obvara.tools.functor.IArgs;

/**
 * Resolves (dotted) names in a fixed argument list.
 */
public class StaticArgsResolver implements IStringEvaluator {

	private final IArgs staticArgs;

	public StaticArgsResolver(IArgs staticArgs) {
		super();
		this.staticArgs = staticArgs;
	}

	@Override
	public Object evaluate(String expression, IArgs args) throws EvaluationException {
		// Without a fixed list, every expression fails with an EvaluationException.
		if (staticArgs == null) {
			throw new EvaluationException("can't evaluate '" + expression + "'"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return ExpressionTools.navigate(staticArgs, expression, args);
	}
}
