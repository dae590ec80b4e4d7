package de.obvara.scripting.api;

/**
 * A script does not exist.
 */
public class ScriptLoadNotFoundException extends ScriptLoadException {

	private static final long serialVersionUID = 1L;

	public ScriptLoadNotFoundException(String scriptName, Throwable cause) {
		// Message becomes "name: not found".
		super(scriptName, "not found", cause); //$NON-NLS-1$
	}

}
