/*
 * Checked exception raised when a component's configuration is invalid or can't be applied; each
 * constructor hands its message and cause straight to Exception.
 */
package de.obvara.tools.component;

/**
 * A component's configuration is invalid or can't be applied.
 */
public class ConfigurationException extends Exception {

	private static final long serialVersionUID = 1L;

	public ConfigurationException() {
		super();
	}

	public ConfigurationException(String message) {
		super(message);
	}

	public ConfigurationException(String message, Throwable cause) {
		super(message, cause);
	}

	public ConfigurationException(Throwable cause) {
		super(cause);
	}
}
