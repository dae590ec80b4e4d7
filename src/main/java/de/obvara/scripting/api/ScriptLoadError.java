package de.obvara.scripting.api;

/**
 * A script could not be loaded while another one was running.
 */
public class ScriptLoadError extends ScriptError {

	private static final long serialVersionUID = 1L;

	/**
	 * Turns a checked load failure into an unchecked ScriptError while a script runs.
	 */
	public ScriptLoadError(String message, ScriptLoadException cause) {
		super(message, cause);
	}

}
