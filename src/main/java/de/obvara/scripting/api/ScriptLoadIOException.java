package de.obvara.scripting.api;

/**
 * A script could not be read.
 */
public class ScriptLoadIOException extends ScriptLoadException {

	private static final long serialVersionUID = 1L;

	public ScriptLoadIOException(String scriptName, Throwable cause) {
		// A cause without message yields "null" as message; no cause gives "read error".
		super(scriptName, cause == null ? "read error" : String.valueOf(cause.getMessage()), cause); //$NON-NLS-1$
	}

}
