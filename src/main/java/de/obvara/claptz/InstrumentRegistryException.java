/*
 * Checked exception used by the registry and extension installers; when strict loading is off, the
 * registry logs the message instead of throwing it.
 */
package de.obvara.claptz;

/**
 * Reading instruments or installing their extensions failed.
 */
public class InstrumentRegistryException extends Exception {

	private static final long serialVersionUID = 1L;

	public InstrumentRegistryException(String message) {
		super(message);
	}

	public InstrumentRegistryException(String message, Throwable cause) {
		super(message, cause);
	}

	public InstrumentRegistryException(Throwable cause) {
		super(cause);
	}

}
