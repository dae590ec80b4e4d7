package de.obvara.tools.expression;

import de.obvara.tools.functor.IArgs;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Resolves expressions through named roots: the first segment of a path names a root, the rest
 * is resolved on the root's value (an evaluator gets the rest as its expression). Names not
 * found may be looked up in the evaluation arguments and finally go to the exception resolver.
 */
public class MapResolver implements IStringEvaluator {

	/**
	 * Not synchronized. While it is null, unknown names fail with EvaluationException.
	 */
	private IStringEvaluator exceptionResolver;

	/**
	 * Insertion-ordered. Every access is synchronized on the map itself, including navigation of
	 * the rest.
	 */
	private final Map<String, Object> map = new LinkedHashMap<String, Object>();

	private final boolean useArgs;

	public MapResolver() {
		this(false);
	}

	/**
	 * @param useArgs
	 *            resolve names that are no root in the arguments given to evaluate
	 */
	public MapResolver(boolean useArgs) {
		super();
		this.useArgs = useArgs;
	}

	/**
	 * Like {@link #put(String, Object)}, returning this resolver.
	 */
	public MapResolver define(String name, Object value) {
		put(name, value);
		return this;
	}

	@Override
	public Object evaluate(String expression, IArgs args) throws EvaluationException {
		if (expression == null) {
			throw new EvaluationException("no expression"); //$NON-NLS-1$
		}
		// Trimmed, so " a.b " finds root "a". The trimmed name is also what goes to the args and
		// the exception resolver.
		String name = expression.trim();
		Object value;
		String rest;
		synchronized (map) {
			// A root whose name contains dots, e.g. "x.y", is matched whole before the name is
			// split.
			if (map.containsKey(name)) {
				return map.get(name);
			}
			String head = ExpressionTools.head(name);
			if (map.containsKey(head)) {
				value = map.get(head);
				rest = ExpressionTools.tail(name);
				return ExpressionTools.navigate(value, rest, args);
			}
		}
		// Args are checked only after all roots, so a root hides an argument of the same name.
		if (useArgs && args != null) {
			if (args.isDefined(name)) {
				return args.get(name);
			}
			String head = ExpressionTools.head(name);
			if (args.isDefined(head)) {
				return ExpressionTools.navigate(args.get(head), ExpressionTools.tail(name), args);
			}
		}
		if (exceptionResolver != null) {
			return exceptionResolver.evaluate(name, args);
		}
		throw new EvaluationException("can't evaluate '" + name + "'"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public Object get(String name) {
		synchronized (map) {
			return map.get(name);
		}
	}

	public IStringEvaluator getExceptionResolver() {
		return exceptionResolver;
	}

	public boolean isUseArgs() {
		return useArgs;
	}

	public Object put(String name, Object value) {
		synchronized (map) {
			return map.put(name, value);
		}
	}

	public Object remove(String name) {
		synchronized (map) {
			return map.remove(name);
		}
	}

	/**
	 * The resolver asked for names no root and no argument knows.
	 */
	public void setExceptionResolver(IStringEvaluator exceptionResolver) {
		this.exceptionResolver = exceptionResolver;
	}
}
