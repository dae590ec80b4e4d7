package de.obvara.tools.expression;

import de.obvara.tools.functor.IArgs;

import java.util.HashMap;
import java.util.Map;

/**
 * Resolves "millis" (current time), "counter" (a running number), "counters.NAME" (a running
 * number per name), "env.NAME" (environment variable) and otherwise system properties and
 * environment variables.
 */
public class SystemResolver implements IStringEvaluator {

	private static long counter;

	private static final Map<String, Long> counters = new HashMap<String, Long>();

	protected static synchronized long nextCounter() {
		return ++counter;
	}

	protected static long nextCounter(String name) {
		synchronized (counters) {
			Long value = counters.get(name);
			long next = value == null ? 1 : value.longValue() + 1;
			counters.put(name, Long.valueOf(next));
			return next;
		}
	}

	@Override
	public Object evaluate(String expression, IArgs args) throws EvaluationException {
		if ("millis".equals(expression)) { //$NON-NLS-1$
			return Long.valueOf(System.currentTimeMillis());
		}
		if ("counter".equals(expression)) { //$NON-NLS-1$
			return Long.valueOf(nextCounter());
		}
		if (expression.startsWith("counters.")) { //$NON-NLS-1$
			return Long.valueOf(nextCounter(expression.substring(9)));
		}
		if (expression.startsWith("env.")) { //$NON-NLS-1$
			String value = System.getenv(expression.substring(4));
			if (value != null) {
				return value;
			}
		}
		String value = System.getProperty(expression);
		if (value == null) {
			value = System.getenv(expression);
		}
		if (value == null) {
			throw new EvaluationException("can't evaluate '" + expression + "'"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return value;
	}
}
