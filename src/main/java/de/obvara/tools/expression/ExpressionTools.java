package de.obvara.tools.expression;

import de.obvara.tools.functor.IArgs;

import java.lang.reflect.Array;
import java.util.List;
import java.util.Map;

/**
 * Navigation of dotted expression paths over values: evaluators, argument lists, maps, lists,
 * arrays and bean properties.
 */
public class ExpressionTools {

	/**
	 * The first segment of a dotted path.
	 */
	public static String head(String expression) {
		// expression must not be null; an empty one returns itself as the head.
		int dot = expression.indexOf('.');
		return dot < 0 ? expression : expression.substring(0, dot);
	}

	/**
	 * The path after the first segment, null when there is none.
	 */
	public static String tail(String expression) {
		int dot = expression.indexOf('.');
		return dot < 0 ? null : expression.substring(dot + 1);
	}

	/**
	 * True when name is defined in args.
	 */
	public static boolean isDefined(IArgs args, String name) {
		return args != null && args.isDefined(name);
	}

	/**
	 * Resolves path (may be null or empty: the value itself) on value.
	 */
	public static Object navigate(Object value, String path, IArgs args) throws EvaluationException {
		if (path == null || path.length() == 0) {
			return value;
		}
		if (value == null) {
			throw new EvaluationException("can't evaluate '" + path + "' on null"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		if (value instanceof IStringEvaluator) {
			return ((IStringEvaluator) value).evaluate(path, args);
		}
		String head = head(path);
		String tail = tail(path);
		if (value instanceof IArgs) {
			IArgs valueArgs = (IArgs) value;
			// The whole path is tried as a key first, so a key containing dots, e.g. "a.b", wins
			// over navigating "a" and then "b". Maps below do the same.
			if (valueArgs.isDefined(path)) {
				return valueArgs.get(path);
			}
			if (!valueArgs.isDefined(head)) {
				throw new EvaluationException("can't evaluate '" + path + "'"); //$NON-NLS-1$ //$NON-NLS-2$
			}
			return navigate(valueArgs.get(head), tail, args);
		}
		if (value instanceof Map) {
			Map<?, ?> map = (Map<?, ?>) value;
			if (map.containsKey(path)) {
				return map.get(path);
			}
			if (!map.containsKey(head)) {
				throw new EvaluationException("can't evaluate '" + path + "'"); //$NON-NLS-1$ //$NON-NLS-2$
			}
			return navigate(map.get(head), tail, args);
		}
		// Digit-only segments index lists and arrays. For example, "2.name" takes element 2 and
		// then its name. Other segments fall through to bean properties.
		if ((value instanceof List || value.getClass().isArray()) && isIndex(head)) {
			int index = Integer.parseInt(head);
			try {
				Object element = value instanceof List ? ((List<?>) value).get(index) : Array.get(value, index);
				return navigate(element, tail, args);
			} catch (IndexOutOfBoundsException e) {
				throw new EvaluationException("index out of bounds in '" + path + "'", e); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		return new ReflectiveResolver(value).evaluate(path, args);
	}

	protected static boolean isIndex(String segment) {
		if (segment.length() == 0) {
			return false;
		}
		for (int i = 0; i < segment.length(); i++) {
			if (!Character.isDigit(segment.charAt(i))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Evaluates expression with the first of evaluators that succeeds; the first failure is
	 * thrown when none does.
	 */
	public static Object evaluateFirst(IStringEvaluator[] evaluators, String expression, IArgs args)
			throws EvaluationException {
		EvaluationException first = null;
		// Null entries are skipped. An empty or all-null array ends in the generic failure below.
		for (IStringEvaluator evaluator : evaluators) {
			if (evaluator == null) {
				continue;
			}
			try {
				return evaluator.evaluate(expression, args);
			} catch (EvaluationException e) {
				// The first failure is the one thrown, not the last.
				if (first == null) {
					first = e;
				}
			}
		}
		if (first == null) {
			first = new EvaluationException("can't evaluate '" + expression + "'"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		throw first;
	}

	private ExpressionTools() {
	}
}
