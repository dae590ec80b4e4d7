package de.obvara.tools.expression;

import de.obvara.tools.functor.IArgs;

/**
 * Returns the expression itself between a prefix and a suffix, e.g. to keep "${batch.x}" in a
 * template for a later expansion.
 */
public class EchoResolver implements IStringEvaluator {

	private final String prefix;

	private final String suffix;

	public EchoResolver(String prefix, String suffix) {
		super();
		// Null affixes become empty. A null expression still prints as "null" between them.
		this.prefix = prefix == null ? "" : prefix; //$NON-NLS-1$
		this.suffix = suffix == null ? "" : suffix; //$NON-NLS-1$
	}

	@Override
	public Object evaluate(String expression, IArgs args) throws EvaluationException {
		return prefix + expression + suffix;
	}
}
