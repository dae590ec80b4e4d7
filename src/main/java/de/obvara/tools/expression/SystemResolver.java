package de.obvara.tools.expression;

import de.obvara.tools.functor.IArgs;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

/**
 * Resolves "millis" and "time" (current time), "uniquetime" (milliseconds, never
 * the same twice), "counter" (a running number), "counters.NAME" (a running number per name),
 * "env.NAME" (environment variable) and otherwise system properties and environment variables.
 * A name may end in ":d" (the value as a date fit for file names).
 */
public class SystemResolver implements IStringEvaluator {

	/**
	 * Static, so counter, uniquetime and counters are shared by all instances across the process.
	 */
	private static long counter;

	private static long uniquetime;

	private static final Map<String, Long> counters = new HashMap<String, Long>();

	protected static synchronized long nextCounter() {
		return ++counter;
	}

	protected static long nextCounter(String name) {
		synchronized (counters) {
			Long value = counters.get(name);
			// Each name starts at 1.
			long next = value == null ? 1 : value.longValue() + 1;
			counters.put(name, Long.valueOf(next));
			return next;
		}
	}

	protected static synchronized long nextUniquetime() {
		// Never returns the same or a smaller value, even when the clock stands still or goes
		// back. For example, two calls within millisecond 1000 give 1000, then 1001.
		uniquetime = Math.max(uniquetime + 1, System.currentTimeMillis());
		return uniquetime;
	}

	@Override
	public Object evaluate(String expression, IArgs args) throws EvaluationException {
		// Checked first, so the suffix works on any other name, e.g. "time:d". A new formatter is
		// made each call because SimpleDateFormat is not thread-safe.
		if (expression.endsWith(":d")) { //$NON-NLS-1$
			Object value = evaluate(expression.substring(0, expression.length() - 2), args);
			return new SimpleDateFormat("yyyy_MM_dd-HH_mm_ss_SSS").format(value); //$NON-NLS-1$
		}
		if ("time".equals(expression)) { //$NON-NLS-1$
			return Long.valueOf(System.currentTimeMillis());
		}
		if ("uniquetime".equals(expression)) { //$NON-NLS-1$
			return Long.valueOf(nextUniquetime());
		}
		if ("millis".equals(expression)) { //$NON-NLS-1$
			return Long.valueOf(System.currentTimeMillis());
		}
		if ("counter".equals(expression)) { //$NON-NLS-1$
			return Long.valueOf(nextCounter());
		}
		if (expression.startsWith("counters.")) { //$NON-NLS-1$
			// 9 is the length of "counters.".
			return Long.valueOf(nextCounter(expression.substring(9)));
		}
		if (expression.startsWith("env.")) { //$NON-NLS-1$
			// 4 is the length of "env.". An unset variable falls through to the lookups by the
			// whole name below.
			String value = System.getenv(expression.substring(4));
			if (value != null) {
				return value;
			}
		}
		// System properties win over environment variables of the same name.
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
