package com.rentatix.scripting.common;

import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.ILocator;

import java.io.IOException;
import java.io.Reader;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;
import org.mozilla.javascript.Wrapper;

/**
 * Runs application scripts (JavaScript on Rhino) read from a locator.
 */
public class ScriptingTools {

	/**
	 * Runs the script in <code>locator</code>.
	 * <p>
	 * The positional values of <code>args</code> are visible to the script as the array
	 * <code>arguments</code>, the named values as variables of the same name. Without a
	 * <code>function</code> the result is the value of the script's last statement; with one, the
	 * script is evaluated and then the named function is called with the positional values.
	 * Undefined results are returned as null, wrapped Java objects unwrapped.
	 */
	public static Object perform(ILocator locator, String function, IArgs args) throws IOException {
		// Checked before a Context is entered, so this path needs no exit.
		if (locator == null) {
			throw new IllegalArgumentException("locator required"); //$NON-NLS-1$
		}
		// Every enter is matched by the exit in the finally block, even when the script throws.
		Context cx = Context.enter();
		try {
			// initSafeStandardObjects leaves out Rhino's Java access objects such as Packages and
			// java, so scripts reach Java only through the values passed in.
			ScriptableObject scope = cx.initSafeStandardObjects();
			Object[] positional = args == null ? new Object[0] : args.toArray();
			// Each value is wrapped once; the same array feeds both the arguments array and the
			// function call.
			Object[] wrapped = new Object[positional.length];
			for (int i = 0; i < positional.length; i++) {
				wrapped[i] = Context.javaToJS(positional[i], scope);
			}
			NativeArray arguments = (NativeArray) cx.newArray(scope, wrapped);
			// This is set before the named values, so a named value called "arguments" replaces
			// the array.
			ScriptableObject.putProperty(scope, "arguments", arguments); //$NON-NLS-1$
			if (args != null) {
				for (String name : args.names()) {
					if (name != null) {
						ScriptableObject.putProperty(scope, name, Context.javaToJS(args.get(name), scope));
					}
				}
			}
			Object result;
			Reader reader = locator.getReader();
			try {
				result = cx.evaluateReader(scope, reader, locator.getFullName(), 1, null);
			} finally {
				reader.close();
			}
			if (function != null) {
				// The function is looked up after evaluation, so the script must define it at top
				// level.
				Object f = ScriptableObject.getProperty(scope, function);
				if (!(f instanceof Function)) {
					throw new IllegalArgumentException("function '" + function + "' not defined in " //$NON-NLS-1$ //$NON-NLS-2$
							+ locator.getFullName());
				}
				// Called with the scope as this and the positional values; the evaluation result
				// is dropped.
				result = ((Function) f).call(cx, scope, scope, wrapped);
			}
			return unwrap(result);
		} finally {
			Context.exit();
		}
	}

	protected static Object unwrap(Object value) {
		// NOT_FOUND is what getProperty gives for a missing name.
		if (value == null || value instanceof Undefined || value == Scriptable.NOT_FOUND) {
			return null;
		}
		if (value instanceof Wrapper) {
			return ((Wrapper) value).unwrap();
		}
		// Rhino strings such as ConsString are CharSequences; callers always get a plain String.
		if (value instanceof CharSequence) {
			return value.toString();
		}
		return value;
	}

	private ScriptingTools() {
	}
}
