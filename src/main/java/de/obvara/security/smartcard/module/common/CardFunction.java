package de.obvara.security.smartcard.module.common;

import de.obvara.tools.functor.FunctorExecutionException;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.functor.IFunctor;
import de.obvara.tools.functor.IFunctorCall;

import java.util.Iterator;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

/**
 * A script working on a card (JavaScript on Rhino). The arguments of the call (e.g.
 * "connection", the card connection) are the script's variables; the value of the script is the
 * result.
 */
public class CardFunction implements IFunctor<Object> {

	private final String name;

	private final String script;

	public CardFunction(String name, String script) {
		this.name = name;
		this.script = script;
	}

	public String getName() {
		return name;
	}

	public String getScript() {
		return script;
	}

	@Override
	public Object perform(IFunctorCall call) throws FunctorExecutionException {
		// Context.enter binds a Rhino context to this thread; the finally block must exit it on
		// every path.
		Context context = Context.enter();
		try {
			// A fresh scope on each call, so variables from one run never reach the next.
			Scriptable scope = context.initStandardObjects();
			IArgs args = call == null ? null : call.getArgs();
			if (args != null) {
				for (Iterator<IArgs.IBinding> i = args.bindings(); i.hasNext();) {
					IArgs.IBinding binding = i.next();
					// Bindings without a name are skipped; values become script objects through
					// javaToJS.
					if (binding.getName() != null) {
						ScriptableObject.putProperty(scope, binding.getName(), Context.javaToJS(binding.getValue(), scope));
					}
				}
			}
			// A null script runs as an empty one; name labels error messages, with lines counted
			// from 1.
			Object result = context.evaluateString(scope, script == null ? "" : script, name, 1, null); //$NON-NLS-1$
			return Context.jsToJava(result, Object.class);
		} catch (RhinoException e) {
			throw new FunctorExecutionException("script " + name + " failed: " + e.getMessage(), e); //$NON-NLS-1$ //$NON-NLS-2$
		} finally {
			Context.exit();
		}
	}

	@Override
	public String toString() {
		return "CardFunction[" + name + "]"; //$NON-NLS-1$ //$NON-NLS-2$
	}
}
