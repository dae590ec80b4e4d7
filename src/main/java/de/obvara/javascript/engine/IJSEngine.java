package de.obvara.javascript.engine;

import java.io.Reader;
import java.util.Map;

import org.mozilla.javascript.ErrorReporter;
import org.mozilla.javascript.Script;
import org.mozilla.javascript.Scriptable;

/**
 * The JavaScript engine (Rhino): compiles scripts and runs them in a scope holding the standard
 * objects, the prototypes of the scripting objects and the declared variables.
 */
public interface IJSEngine {

	/**
	 * Compile the source; errors go to the reporter (the engine's default if null) and end in an
	 * {@link org.mozilla.javascript.EvaluatorException}.
	 */
	public Script compile(String sourceName, Reader reader, ErrorReporter reporter, Object securityDomain);

	/**
	 * Define a global (a constructor, a constant) for all scripts, trusted or not.
	 */
	public void defineGlobal(String name, Object value);

	/**
	 * Run the script with "this" the receiver and the variables defined; untrusted scripts get no
	 * access to Java packages.
	 */
	public Object execute(Script script, Object receiver, Map<String, Object> variables, boolean trusted);

	/**
	 * The prototype registered for the class (or a superclass), null if none.
	 */
	public Scriptable getPrototype(Class<?> type);

	/**
	 * The shared scope of the standard objects scripting objects live in.
	 */
	public org.mozilla.javascript.ScriptableObject getStandardScope();

	/**
	 * Register the prototype for the instances of its class.
	 */
	public void registerPrototype(Scriptable prototype);

	/**
	 * Convert a Java value to its script form (scripting objects stay, others are wrapped).
	 */
	public Object toScript(Object value, Scriptable scope);

}
