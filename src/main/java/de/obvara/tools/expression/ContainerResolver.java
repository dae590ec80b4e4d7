package de.obvara.tools.expression;

import de.obvara.tools.functor.IArgs;

/**
 * Base of resolvers for containers of named values: the first segment of a path is resolved by
 * {@link #basicEvaluate(String, IArgs)}, the rest of the path on the value found.
 */
public abstract class ContainerResolver implements IStringEvaluator {

	protected ContainerResolver() {
		super();
	}

	/**
	 * Resolves a single segment.
	 */
	protected abstract Object basicEvaluate(String expression, IArgs args) throws EvaluationException;

	@Override
	public Object evaluate(String expression, IArgs args) throws EvaluationException {
		if (expression == null) {
			throw new EvaluationException("no expression"); //$NON-NLS-1$
		}
		String separator = getSeparator();
		// Splits at the first separator only. For example, "a.b.c" gives segment "a" and leaves
		// "b.c" for navigate.
		int index = expression.indexOf(separator);
		if (index < 0) {
			return basicEvaluate(expression, args);
		}
		Object value = basicEvaluate(expression.substring(0, index), args);
		return ExpressionTools.navigate(value, expression.substring(index + separator.length()), args);
	}

	/**
	 * Subclasses may override this. A longer separator is skipped as a whole, since the rest
	 * starts after it.
	 */
	public String getSeparator() {
		return "."; //$NON-NLS-1$
	}
}
