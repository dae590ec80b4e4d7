/*
 * Checked exception that CLIProcessor throws for an unknown option or for an argument that no
 * processor accepts.
 */
package de.obvara.tools.cli;

/**
 * Processing a command line option failed.
 */
public class CLIException extends Exception {

	private static final long serialVersionUID = 1L;

	public CLIException() {
		super();
	}

	public CLIException(String message) {
		super(message);
	}

	public CLIException(String message, Throwable cause) {
		super(message, cause);
	}

	public CLIException(Throwable cause) {
		super(cause);
	}
}
