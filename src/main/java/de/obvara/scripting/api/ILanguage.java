package de.obvara.scripting.api;

import de.obvara.scripting.security.IProtectionDomain;
import de.obvara.tools.locator.ILocator;

/**
 * The scripting language: creates interpreters and compiles the scripts of a locator (by its
 * type) into executables; holds the variables every script sees and the console.
 */
public interface ILanguage {

	/**
	 * The locator's type picks the compiler; the resolver serves the names the script includes or
	 * calls.
	 */
	public IExecutable createExecutable(IExecutableResolver resolver, ILocator locator,
			IProtectionDomain protectionDomain) throws ScriptLoadException;

	public IInterpreter createInterpreter(String name);

	/**
	 * Declare a variable every script sees.
	 */
	public void declareVariable(String name, Object value);

	public IConsole getConsole();

	/**
	 * The variables every script sees (a copy).
	 */
	public java.util.Map<String, Object> getVariables();

}
