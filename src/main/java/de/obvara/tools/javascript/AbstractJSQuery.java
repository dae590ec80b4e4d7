package de.obvara.tools.javascript;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.Script;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

/**
 * A condition written as a JavaScript expression (Rhino), checked against one object bound
 * to a name. The expression is compiled when the query is created, so syntax errors show
 * there; an evaluation error answers false.
 */
public abstract class AbstractJSQuery {

	/**
	 * Built once and used as the prototype of every evaluation scope. Name bindings go into a
	 * fresh scope for each evaluation.
	 */
	private static ScriptableObject sharedScope;

	private final String expression;

	private final Script script;

	protected AbstractJSQuery(String expression) {
		this.expression = expression;
		Context cx = Context.enter();
		try {
			// Compiled here, so syntax errors throw from the constructor and not at query time.
			this.script = cx.compileString(expression, getClass().getSimpleName(), 1, null);
		} finally {
			Context.exit();
		}
	}

	private static synchronized ScriptableObject getSharedScope(Context cx) {
		if (sharedScope == null) {
			// Made lazily inside an entered Context. The true argument seals the shared objects,
			// so scripts cannot change them.
			sharedScope = cx.initSafeStandardObjects(null, true);
		}
		return sharedScope;
	}

	public String getExpression() {
		return expression;
	}

	/**
	 * Evaluates the expression with the object bound to the name; true when the result is
	 * true in JavaScript.
	 */
	protected boolean queryObject(String name, Object object) {
		Context cx = Context.enter();
		try {
			Scriptable scope = cx.newObject(getSharedScope(cx));
			scope.setPrototype(getSharedScope(cx));
			// With no parent, the fresh object is the top-level scope, so script variables land
			// there and not in the shared one.
			scope.setParentScope(null);
			ScriptableObject.putProperty(scope, name, Context.javaToJS(object, scope));
			Object result = script.exec(cx, scope);
			return Context.toBoolean(result);
		} catch (RhinoException e) {
			// Runtime errors in the script count as no match.
			return false;
		} finally {
			Context.exit();
		}
	}

	@Override
	public String toString() {
		return expression;
	}
}
