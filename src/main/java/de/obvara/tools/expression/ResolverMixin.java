package de.obvara.tools.expression;

import de.obvara.tools.functor.IArgs;

/**
 * Gives an object a template evaluator: a {@link MapResolver} filled by
 * {@link #createExpressionEvaluator(MapResolver)}, then the global {@link ExpressionEvaluator};
 * names neither knows go to {@link #evaluateFallback(String, IArgs)} (by default the owner's
 * properties).
 */
public class ResolverMixin {

	private MapResolver expressionEvaluator;

	private final Object owner;

	private IStringEvaluator templateEvaluator;

	public ResolverMixin(Object owner) {
		super();
		this.owner = owner;
	}

	/**
	 * Registers the roots of this owner; the default registers none.
	 */
	protected void createExpressionEvaluator(MapResolver resolverMap) {
		// none
	}

	protected Object evaluateFallback(String varName, IArgs modelArgs) throws EvaluationException {
		// Without an owner there are no properties to fall back on.
		if (owner == null) {
			throw new EvaluationException("can't evaluate '" + varName + "'"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return new ReflectiveResolver(owner).evaluate(varName, modelArgs);
	}

	/**
	 * Built lazily and once. Synchronized so that concurrent first calls create one map and call
	 * createExpressionEvaluator only once.
	 */
	public synchronized IStringEvaluator getExpressionEvaluator() {
		if (expressionEvaluator == null) {
			MapResolver map = new MapResolver(true);
			createExpressionEvaluator(map);
			map.setExceptionResolver(new IStringEvaluator() {
				@Override
				public Object evaluate(String expression, IArgs args) throws EvaluationException {
					// Looked up at call time, so an override of evaluateFallback takes effect.
					return evaluateFallback(expression, args);
				}
			});
			expressionEvaluator = map;
		}
		return expressionEvaluator;
	}

	public Object getOwner() {
		return owner;
	}

	public synchronized IStringEvaluator getTemplateEvaluator() {
		if (templateEvaluator == null) {
			// Order matters: the owner's roots are tried before the global evaluator.
			templateEvaluator = TaggedStringEvaluator.decorate(getExpressionEvaluator(), ExpressionEvaluator.get());
		}
		return templateEvaluator;
	}
}
