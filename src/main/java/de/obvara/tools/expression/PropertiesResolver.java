/*
 * Looks an expression up as a key in a properties table and returns its string value, throwing
 * EvaluationException when the key is absent.
 */
package de.obvara.tools.expression;

import de.obvara.tools.functor.IArgs;

import java.util.Properties;

/**
 * Resolves names in a properties table (the system properties unless one is given).
 */
public class PropertiesResolver implements IStringEvaluator {

	private final Properties properties;

	public PropertiesResolver() {
		this(null);
	}

	public PropertiesResolver(Properties properties) {
		super();
		this.properties = properties;
	}

	@Override
	public Object evaluate(String expression, IArgs args) throws EvaluationException {
		// The system properties are fetched on each call, so a null table always sees their
		// current state.
		Properties p = properties == null ? System.getProperties() : properties;
		String value = p.getProperty(expression);
		// A missing key fails instead of returning null, so evaluateFirst chains can try the next
		// scope.
		if (value == null) {
			throw new EvaluationException("can't evaluate '" + expression + "'"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return value;
	}

	public Properties getProperties() {
		return properties;
	}
}
