/*
 * Runs each name through a string evaluator and hands the result to a delegate factory. A null
 * name or a missing evaluator passes the name through unchanged.
 */
package de.obvara.tools.locator;

import de.obvara.tools.expression.EvaluationException;
import de.obvara.tools.expression.IStringEvaluator;

import java.io.IOException;

/**
 * Expands the templates ("${...}") in a name before another factory creates the locator.
 */
public class ExpandingLocatorFactory implements ILocatorFactory {

	private final ILocatorFactory delegate;

	private final IStringEvaluator evaluator;

	public ExpandingLocatorFactory(ILocatorFactory delegate, IStringEvaluator evaluator) {
		super();
		this.delegate = delegate;
		this.evaluator = evaluator;
	}

	@Override
	public ILocator createLocator(String name) throws IOException {
		String expanded = name;
		if (name != null && evaluator != null) {
			try {
				// The result is turned into text with String.valueOf. A null result reaches the
				// delegate as a null name.
				Object value = evaluator.evaluate(name, null);
				expanded = value == null ? null : String.valueOf(value);
			} catch (EvaluationException e) {
				// Evaluation failures become an IOException carrying the unexpanded name, which
				// keeps to createLocator's declared exception.
				throw new IOException("can not expand '" + name + "'", e); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		return delegate.createLocator(expanded);
	}

	public ILocatorFactory getDelegate() {
		return delegate;
	}

	public IStringEvaluator getEvaluator() {
		return evaluator;
	}
}
