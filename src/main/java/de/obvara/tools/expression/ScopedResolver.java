package de.obvara.tools.expression;

import de.obvara.tools.functor.IArgs;

/**
 * Resolves through a chain of scopes: the first scope that can evaluate an expression wins.
 */
public class ScopedResolver implements IStringEvaluator {

	public static ScopedResolver create(IStringEvaluator... scopes) {
		return new ScopedResolver(scopes);
	}

	private final IStringEvaluator[] scopes;

	public ScopedResolver(IStringEvaluator[] scopes) {
		super();
		// Copied, so later changes to the caller's array do not change the chain. A null array
		// gives an empty chain, in which nothing resolves.
		this.scopes = scopes == null ? new IStringEvaluator[0] : scopes.clone();
	}

	@Override
	public Object evaluate(String expression, IArgs args) throws EvaluationException {
		return ExpressionTools.evaluateFirst(scopes, expression, args);
	}
}
