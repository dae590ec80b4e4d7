/*
 * A checked failure raised when the Ghostscript program is missing, won't start, fails reading
 * output, or is interrupted.
 */
package de.obvara.ghostscript;

/**
 * Ghostscript could not be run.
 */
public class GhostscriptException extends Exception {

	private static final long serialVersionUID = 1L;

	public GhostscriptException(String message) {
		super(message);
	}

	public GhostscriptException(String message, Throwable cause) {
		super(message, cause);
	}

}
