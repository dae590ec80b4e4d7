/*
 * Unchecked error for a script that failed while running; a non-null script name prefixes the
 * message, so "a.js" with "boom" gives "a.js: boom", while the two-argument constructor keeps the
 * message as is.
 */
package de.obvara.scripting.api;

/**
 * A script failed while running.
 */
public class ScriptError extends RuntimeException {

	private static final long serialVersionUID = 1L;

	private final String scriptName;

	public ScriptError(String message, Throwable cause) {
		this(null, message, cause);
	}

	public ScriptError(String scriptName, String message, Throwable cause) {
		super(scriptName == null ? message : scriptName + ": " + message, cause); //$NON-NLS-1$
		this.scriptName = scriptName;
	}

	public String getScriptName() {
		return scriptName;
	}
}
