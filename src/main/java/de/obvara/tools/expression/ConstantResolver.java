/*
 * An evaluator that ignores the expression and the arguments and always returns the value given to
 * its constructor, which may be null.
 */
package de.obvara.tools.expression;

import de.obvara.tools.functor.IArgs;

/**
 * Resolves every expression to the same value.
 */
public class ConstantResolver implements IStringEvaluator {

	private final Object value;

	public ConstantResolver(Object value) {
		super();
		this.value = value;
	}

	@Override
	public Object evaluate(String expression, IArgs args) throws EvaluationException {
		return value;
	}

	@Override
	public String toString() {
		return String.valueOf(value);
	}
}
