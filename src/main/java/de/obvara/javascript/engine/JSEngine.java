/*
 * One shared Rhino engine holds two lazily built global scopes, one safe and one with Java access,
 * and a class-to-prototype registry that JSSObject constructors consult. Each execute builds a
 * fresh variable object over the chosen scope. Given a receiver, it makes that object the
 * receiver's parent for the run, so names resolve through the receiver, then the variables, then
 * the standard objects.
 */
package de.obvara.javascript.engine;

import java.io.IOException;
import java.io.Reader;
import java.util.LinkedHashMap;
import java.util.Map;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.ErrorReporter;
import org.mozilla.javascript.EvaluatorException;
import org.mozilla.javascript.NativeObject;
import org.mozilla.javascript.Script;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

/**
 * The Rhino engine. Scripts run with "this" the receiver, whose scope chain leads to an object
 * holding the variables and then to the standard objects. Trusted scripts see the standard
 * objects with LiveConnect (Packages, java), untrusted ones the safe standard objects only.
 */
public class JSEngine implements IJSEngine {

	private static final JSEngine Instance = new JSEngine();

	public static IJSEngine get() {
		return Instance;
	}

	/**
	 * Keyed by exact class; registering a class again replaces its prototype.
	 */
	private final Map<Class<?>, Scriptable> prototypes = new LinkedHashMap<>();

	private ScriptableObject safeScope;

	private ScriptableObject trustedScope;

	protected JSEngine() {
		super();
	}

	@Override
	public Script compile(String sourceName, Reader reader, ErrorReporter reporter, Object securityDomain) {
		Context cx = Context.enter();
		try {
			if (reporter != null) {
				cx.setErrorReporter(reporter);
			}
			// Unnamed sources compile as "<script>", and lines are numbered from 1.
			return cx.compileReader(reader, sourceName == null ? "<script>" : sourceName, 1, securityDomain); //$NON-NLS-1$
		} catch (IOException e) {
			// Read failures surface as an EvaluatorException.
			throw new EvaluatorException(String.valueOf(e.getMessage()), sourceName, 0);
		} finally {
			Context.exit();
		}
	}

	@Override
	public synchronized void defineGlobal(String name, Object value) {
		// The value is defined non-enumerable in both scopes, so trusted and untrusted scripts
		// both see it.
		ScriptableObject.defineProperty(getStandardScope(), name, value, ScriptableObject.DONTENUM);
		ScriptableObject.defineProperty(getTrustedScope(), name, value, ScriptableObject.DONTENUM);
	}

	@Override
	public Object execute(Script script, Object receiver, Map<String, Object> variables, boolean trusted) {
		Context cx = Context.enter();
		try {
			Scriptable standard = trusted ? getTrustedScope() : getStandardScope();
			NativeObject variableScope = new NativeObject();
			// Names not found here fall through the prototype to the standard objects; a null
			// parent makes this object top level.
			variableScope.setPrototype(standard);
			variableScope.setParentScope(null);
			if (variables != null) {
				for (Map.Entry<String, Object> variable : variables.entrySet()) {
					// Each value is converted against the variable object, which parentless
					// scriptables adopt as their scope.
					ScriptableObject.putProperty(variableScope, variable.getKey(),
							toScript(variable.getValue(), variableScope));
				}
			}
			if (receiver == null) {
				return script.exec(cx, variableScope);
			}
			Object target = toScript(receiver, variableScope);
			if (!(target instanceof Scriptable)) {
				// A String, Number or Boolean receiver is boxed into a script object.
				target = Context.toObject(target, variableScope);
			}
			Scriptable self = (Scriptable) target;
			Scriptable oldParent = self.getParentScope();
			// The old parent is restored in finally, even when the script throws.
			self.setParentScope(variableScope);
			try {
				return script.exec(cx, self);
			} finally {
				self.setParentScope(oldParent);
			}
		} finally {
			Context.exit();
		}
	}

	@Override
	public synchronized Scriptable getPrototype(Class<?> type) {
		// Walks up the superclasses, so a class without an entry uses its nearest registered
		// ancestor's prototype; interfaces are not searched.
		for (Class<?> c = type; c != null; c = c.getSuperclass()) {
			Scriptable prototype = prototypes.get(c);
			if (prototype != null) {
				return prototype;
			}
		}
		return null;
	}

	/**
	 * The scope of the safe standard objects (no Java access), shared by all scripts.
	 */
	public synchronized ScriptableObject getStandardScope() {
		if (safeScope == null) {
			Context cx = Context.enter();
			try {
				safeScope = cx.initSafeStandardObjects();
			} finally {
				Context.exit();
			}
		}
		return safeScope;
	}

	/**
	 * The scope of the standard objects with Java access.
	 */
	public synchronized ScriptableObject getTrustedScope() {
		if (trustedScope == null) {
			Context cx = Context.enter();
			try {
				trustedScope = cx.initStandardObjects();
			} finally {
				Context.exit();
			}
		}
		return trustedScope;
	}

	@Override
	public synchronized void registerPrototype(Scriptable prototype) {
		// Only missing links are filled: the parent with the safe scope, and the prototype with
		// Object.prototype.
		if (prototype.getParentScope() == null) {
			prototype.setParentScope(getStandardScope());
		}
		if (prototype.getPrototype() == null) {
			prototype.setPrototype(ScriptableObject.getObjectPrototype(getStandardScope()));
		}
		prototypes.put(prototype.getClass(), prototype);
	}

	@Override
	public Object toScript(Object value, Scriptable scope) {
		if (value == null || value instanceof Scriptable || value instanceof String || value instanceof Number
				|| value instanceof Boolean) {
			// A parentless ScriptableObject adopts the given scope; strings, numbers, booleans and
			// null pass through unchanged.
			if (value instanceof ScriptableObject && ((ScriptableObject) value).getParentScope() == null) {
				((ScriptableObject) value).setParentScope(scope);
			}
			return value;
		}
		// A Character becomes a one-letter String, so 'a' gives "a".
		if (value instanceof Character) {
			return String.valueOf(value);
		}
		Context cx = Context.enter();
		try {
			return Context.javaToJS(value, scope);
		} finally {
			Context.exit();
		}
	}
}
