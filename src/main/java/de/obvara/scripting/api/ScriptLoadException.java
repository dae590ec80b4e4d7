/*
 * Checked base for load failures; the name is always prefixed without a null check, so a null name
 * yields a message like "null: not found".
 */
package de.obvara.scripting.api;

/**
 * A script could not be loaded.
 */
public class ScriptLoadException extends Exception {

	private static final long serialVersionUID = 1L;

	private final String scriptName;

	public ScriptLoadException(String scriptName, String message, Throwable cause) {
		super(scriptName + ": " + message, cause); //$NON-NLS-1$
		this.scriptName = scriptName;
	}

	public String getScriptName() {
		return scriptName;
	}
}
