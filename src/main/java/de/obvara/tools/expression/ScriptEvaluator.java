/*
 * Runs a JavaScript expression with Rhino in a scope whose unknown names are looked up through an
 * IStringEvaluator via ExpressionTools.navigate. evaluate builds a ResolvingScope in front of the
 * standard objects, runs the script and turns the result into a plain Java value. wrap hands
 * resolved values back to the script, nesting further ResolvingScopes so dotted access keeps
 * resolving.
 */
package de.obvara.tools.expression;

import de.obvara.tools.functor.IArgs;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.EvaluatorException;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;

/**
 * Evaluates JavaScript (Rhino) expressions; the script's free names resolve through an
 * evaluator (and nested paths through the values found).
 */
public class ScriptEvaluator {

	/**
	 * A scope whose names are resolved by an evaluator.
	 */
	static class ResolvingScope extends ScriptableObject {

		private static final long serialVersionUID = 1L;

		private final IArgs args;

		private final Object resolver;

		ResolvingScope(Object resolver, IArgs args) {
			super();
			this.resolver = resolver;
			this.args = args;
		}

		@Override
		public Object get(String name, Scriptable start) {
			// Properties already on this scope object take precedence over the resolver.
			if (super.has(name, start)) {
				return super.get(name, start);
			}
			try {
				Object value = ExpressionTools.navigate(resolver, name, args);
				return wrap(value, getParentScope() == null ? this : getTopLevelScope(this), args);
			} catch (EvaluationException e) {
				// NOT_FOUND lets Rhino go on to the prototype, the standard objects, or report the
				// name as undefined.
				return NOT_FOUND;
			}
		}

		@Override
		public String getClassName() {
			return "Resolver"; //$NON-NLS-1$
		}

		@Override
		public boolean has(String name, Scriptable start) {
			if (super.has(name, start)) {
				return true;
			}
			try {
				ExpressionTools.navigate(resolver, name, args);
				return true;
			} catch (EvaluationException e) {
				return false;
			}
		}
	}

	static Object wrap(Object value, Scriptable scope, IArgs args) {
		if (value == null) {
			return null;
		}
		// Evaluators and argument lists become nested scopes, so a.b in a script resolves b
		// through them; other values get Rhino's Java wrapping.
		if (value instanceof IStringEvaluator || value instanceof IArgs) {
			ResolvingScope nested = new ResolvingScope(value, args);
			nested.setParentScope(scope);
			return nested;
		}
		return Context.javaToJS(value, scope);
	}

	/**
	 * Runs script; free names are resolved with resolver.
	 */
	public static Object evaluate(String script, IStringEvaluator resolver, IArgs args) throws EvaluationException {
		Context cx = Context.enter();
		try {
			// Level -1 makes Rhino interpret the script instead of compiling it to classes.
			cx.setOptimizationLevel(-1);
			ScriptableObject standard = cx.initStandardObjects();
			ResolvingScope scope = new ResolvingScope(resolver, args);
			scope.setPrototype(standard);
			scope.setParentScope(null);
			Object result = cx.evaluateString(scope, script, "expression", 1, null); //$NON-NLS-1$
			if (result instanceof Undefined) {
				return null;
			}
			// A nested scope returned as the result gives back the object it resolves through.
			if (result instanceof ResolvingScope) {
				return ((ResolvingScope) result).resolver;
			}
			if (result instanceof Scriptable) {
				return Context.jsToJava(result, Object.class);
			}
			if (result instanceof Double) {
				double d = ((Double) result).doubleValue();
				// Rhino numbers are doubles; whole values within the long range become Long, so
				// 3.0 returns 3L while 2.5 stays a Double.
				if (d == Math.rint(d) && !Double.isInfinite(d) && Math.abs(d) < Long.MAX_VALUE) {
					return Long.valueOf((long) d);
				}
			}
			return result;
		} catch (EvaluatorException e) {
			throw new EvaluationException("can't evaluate script '" + script + "': " + e.getMessage(), e); //$NON-NLS-1$ //$NON-NLS-2$
		} catch (RhinoException e) {
			throw new EvaluationException("can't evaluate script '" + script + "': " + e.getMessage(), e); //$NON-NLS-1$ //$NON-NLS-2$
		} finally {
			Context.exit();
		}
	}

	private ScriptEvaluator() {
	}
}
