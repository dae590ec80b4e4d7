/*
 * Runs a compiled script through the shared engine. It gathers variables from the interpreter's
 * language and current frame, takes the frame's receiver as "this", and turns Rhino errors into
 * ScriptError.
 */
package de.obvara.javascript.engine;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.Script;

import de.obvara.javascript.engine.mozilla.JSTools;
import de.obvara.scripting.api.IInterpreter;
import de.obvara.scripting.api.IStackFrame;
import de.obvara.scripting.api.ScriptError;
import de.obvara.scripting.common.AbstractExecutable;
import de.obvara.tools.functor.IArgs;

/**
 * A compiled JavaScript. It runs with the receiver of the interpreter's frame as "this" and sees
 * the language's variables, the named args of the frame and "args" (all of them).
 */
public class JSExecutable extends AbstractExecutable {

	public static final String SUFFIX = "js"; //$NON-NLS-1$

	private final Script script;

	public JSExecutable(Script script) {
		this.script = script;
	}

	@Override
	public Object accept(IInterpreter interpreter) throws ScriptError {
		IStackFrame frame = interpreter.getStackFrame();
		// This is a copy, so the frame args added below never change the language's own map.
		Map<String, Object> variables = new HashMap<>(interpreter.getLanguage().getVariables());
		Object receiver = null;
		if (frame != null) {
			receiver = frame.getReceiver();
			IArgs args = frame.getArgs();
			if (args != null) {
				// Named bindings go in after "args", so they override it and any language variable
				// with the same name.
				variables.put("args", args); //$NON-NLS-1$
				for (Iterator<IArgs.IBinding> it = args.bindings(); it.hasNext();) {
					IArgs.IBinding binding = it.next();
					if (binding.getName() != null) {
						variables.put(binding.getName(), binding.getValue());
					}
				}
			}
		}
		// Without a protection domain the script runs trusted, with Java access.
		boolean trusted = getProtectionDomain() == null || getProtectionDomain().isTrusted();
		try {
			// toJava turns an undefined result into null and unwraps Java objects.
			return JSTools.toJava(JSEngine.get().execute(script, receiver, variables, trusted));
		} catch (RhinoException e) {
			String name = getLocator() == null ? e.sourceName() : getLocator().getFullName();
			throw new ScriptError(name, e.details() + " (line " + e.lineNumber() + ")", e); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	public Script getScript() {
		return script;
	}

	@Override
	protected String getSuffix() {
		return SUFFIX;
	}
}
