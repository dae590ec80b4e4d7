/*
 * Maps code exit type names to the handlers that run them, through the one instance that get()
 * returns. The constructor registers three handlers. CodeExit.perform looks its type up here,
 * first exactly and then ignoring case, and passes itself and the call to the handler it finds.
 * The JavaScript handler evaluates the text from getScript in a new Rhino scope holding the call's
 * named arguments, args and owner; the script file handler overrides only getScript to read that
 * text from a file. All access to the handler map is synchronized on the registry.
 */
package de.obvara.tools.codeexit;

import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.FunctorExecutionException;
import de.obvara.tools.functor.FunctorTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.functor.IFunctor;
import de.obvara.tools.functor.IFunctorCall;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The handlers that run code exits, by type: "JavaScript" (the source is a script, run with
 * Rhino), "Script" (the source is the path of a script file) and "Functor" (the source names a
 * functor class, else the id of a registered functor factory).
 */
public class CodeExitHandlerRegistry {

	/**
	 * Runs the code exits of one type.
	 */
	public interface ICodeExitHandler {

		public Object perform(CodeExit codeExit, IFunctorCall call) throws FunctorException;
	}

	/**
	 * Runs JavaScript with Rhino: the call's arguments are variables of the script, "args" is the
	 * argument list, "owner" the owner of the code exit.
	 */
	public static class JavaScriptHandler implements ICodeExitHandler {

		/**
		 * Hook for subclasses: the script text to evaluate; here the source itself, while
		 * ScriptFileHandler reads it from a file.
		 */
		protected String getScript(CodeExit codeExit) throws FunctorException {
			return codeExit.getSource();
		}

		@Override
		public Object perform(CodeExit codeExit, IFunctorCall call) throws FunctorException {
			String script = getScript(codeExit);
			// A code exit without script yields null without entering a Rhino context.
			if (script == null) {
				return null;
			}
			// Context.enter binds a context to the current thread; the finally block's
			// Context.exit must pair with it on every path, failures included.
			Context cx = Context.enter();
			try {
				// Level -1 makes Rhino interpret the script instead of compiling it to classes.
				cx.setOptimizationLevel(-1);
				if (codeExit.getClassLoader() != null) {
					cx.setApplicationClassLoader(codeExit.getClassLoader());
				}
				// A new scope for each call, so variables set by one run do not carry into the
				// next.
				ScriptableObject scope = cx.initStandardObjects();
				IArgs args = call == null ? null : call.getArgs();
				if (args != null) {
					for (Iterator<IArgs.IBinding> it = args.bindings(); it.hasNext();) {
						IArgs.IBinding binding = it.next();
						// Only named bindings become script variables; unnamed ones are reachable
						// only through the args object.
						if (binding.getName() != null) {
							ScriptableObject.putProperty(scope, binding.getName(),
									Context.javaToJS(binding.getValue(), scope));
						}
					}
				}
				// These two are set after the bindings, so a binding named args or owner is
				// overwritten by them.
				ScriptableObject.putProperty(scope, "args", Context.javaToJS(args, scope)); //$NON-NLS-1$
				ScriptableObject.putProperty(scope, "owner", Context.javaToJS(codeExit.getOwner(), scope)); //$NON-NLS-1$
				// The name labels the script in Rhino's error messages, "codeexit" when the exit
				// has none; line numbering starts at 1.
				Object result = cx.evaluateString(scope, script,
						codeExit.getName() == null ? "codeexit" : codeExit.getName(), 1, null); //$NON-NLS-1$
				// JavaScript undefined, for example from a script whose last statement has no
				// value, becomes null.
				if (result instanceof Undefined) {
					return null;
				}
				// Scriptable results are converted with jsToJava, which also unwraps wrapped Java
				// objects; other values such as strings, numbers or booleans are returned as Rhino
				// produced them.
				if (result instanceof Scriptable) {
					return Context.jsToJava(result, Object.class);
				}
				return result;
			} catch (RhinoException e) {
				// Script errors are wrapped, so callers only see a FunctorException.
				throw new FunctorExecutionException(e);
			} finally {
				Context.exit();
			}
		}
	}

	/**
	 * Runs a JavaScript file; the source is its path.
	 */
	public static class ScriptFileHandler extends JavaScriptHandler {

		@Override
		protected String getScript(CodeExit codeExit) throws FunctorException {
			// No path means no script, and the inherited perform then returns null.
			if (codeExit.getSource() == null) {
				return null;
			}
			try {
				// The whole file is read and decoded as UTF-8; a relative path is resolved against
				// the working directory.
				return new String(Files.readAllBytes(Paths.get(codeExit.getSource())), StandardCharsets.UTF_8);
			} catch (IOException e) {
				throw new FunctorExecutionException(e);
			}
		}
	}

	/**
	 * The single registry shared by all code exits, created when the class loads, so the built-in
	 * handlers exist before the first lookup.
	 */
	private static final CodeExitHandlerRegistry ACTIVE = new CodeExitHandlerRegistry();

	public static final String TYPE_FUNCTOR = "Functor"; //$NON-NLS-1$

	public static final String TYPE_JAVASCRIPT = "JavaScript"; //$NON-NLS-1$

	public static final String TYPE_SCRIPT = "Script"; //$NON-NLS-1$

	public static CodeExitHandlerRegistry get() {
		return ACTIVE;
	}

	/**
	 * LinkedHashMap keeps registration order, which fixes the order of getCodeExitHandlerTypes and
	 * of the case-insensitive search in lookupCodeExitHandler.
	 */
	private final Map<String, ICodeExitHandler> handlers = new LinkedHashMap<String, ICodeExitHandler>();

	protected CodeExitHandlerRegistry() {
		super();
		registerCodeExitHandler(TYPE_JAVASCRIPT, new JavaScriptHandler());
		registerCodeExitHandler(TYPE_SCRIPT, new ScriptFileHandler());
		// A null source becomes the empty name; the loader is the code exit's own, else the
		// thread's context loader, else the loader of CodeExit.
		registerCodeExitHandler(TYPE_FUNCTOR, (codeExit, call) -> {
			String name = codeExit.getSource() == null ? "" : codeExit.getSource().trim(); //$NON-NLS-1$
			ClassLoader loader = codeExit.getClassLoader() == null ? Thread.currentThread().getContextClassLoader()
					: codeExit.getClassLoader();
			Class<?> clazz;
			try {
				// The true argument initializes the class, so its static initializers run before
				// it is instantiated.
				clazz = Class.forName(name, true, loader == null ? CodeExit.class.getClassLoader() : loader);
			} catch (ClassNotFoundException e) {
				// When no class has that name, the name and the call's arguments go to
				// FunctorTools.perform instead, so a ClassNotFoundException never escapes.
				return FunctorTools.perform(name, call == null ? null : call.getArgs());
			}
			try {
				// Needs an accessible no-argument constructor; a class that is not an IFunctor
				// fails with ClassCastException, which is wrapped like the reflective errors.
				IFunctor<?> functor = (IFunctor<?>) clazz.getDeclaredConstructor().newInstance();
				return functor.perform(call);
			} catch (ReflectiveOperationException | ClassCastException e) {
				throw new FunctorExecutionException(e);
			}
		});
	}

	/**
	 * Returns a copy, so later registrations do not change an array already handed out.
	 */
	public synchronized String[] getCodeExitHandlerTypes() {
		List<String> types = new ArrayList<String>(handlers.keySet());
		return types.toArray(new String[types.size()]);
	}

	/**
	 * An exact key wins; otherwise the first key equal ignoring case, in registration order, so
	 * "javascript" finds the JavaScript handler. A null or unknown type gives null, which
	 * CodeExit.perform turns into an error.
	 */
	public synchronized ICodeExitHandler lookupCodeExitHandler(String type) {
		if (type == null) {
			return null;
		}
		ICodeExitHandler handler = handlers.get(type);
		if (handler == null) {
			for (Map.Entry<String, ICodeExitHandler> entry : handlers.entrySet()) {
				if (entry.getKey().equalsIgnoreCase(type)) {
					return entry.getValue();
				}
			}
		}
		return handler;
	}

	/**
	 * Replaces any handler under the same exact type; types that differ only in case stay separate
	 * keys, and an exact lookup prefers its own.
	 */
	public synchronized void registerCodeExitHandler(String type, ICodeExitHandler handler) {
		handlers.put(type, handler);
	}
}
