package de.obvara.scripting.api;

/**
 * Resolves the name of a script (as used by an include or call in another script) to its
 * executable.
 */
public interface IExecutableResolver {

	/**
	 * The executable of the name.
	 * 
	 * @throws ScriptLoadNotFoundException
	 *             if there is none
	 */
	public IExecutable resolve(String name) throws ScriptLoadException;

}
