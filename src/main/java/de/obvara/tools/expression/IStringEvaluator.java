package de.obvara.tools.expression;

import de.obvara.tools.functor.IArgs;

/**
 * Evaluates a string (an expression or a template) in the context of some arguments.
 */
public interface IStringEvaluator {

	/**
	 * Failure is reported as EvaluationException; the resolvers here also throw it for unknown
	 * names.
	 */
	public Object evaluate(String expression, IArgs args) throws EvaluationException;
}
