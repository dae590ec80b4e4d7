package de.obvara.scripting.api;

/**
 * A script could not be compiled.
 */
public class ScriptLoadCompileException extends ScriptLoadException {

	private static final long serialVersionUID = 1L;

	public ScriptLoadCompileException(String scriptName, String message, Throwable cause) {
		// Message becomes "name: message".
		super(scriptName, message, cause);
	}

}
