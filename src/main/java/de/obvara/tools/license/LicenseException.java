package de.obvara.tools.license;

/**
 * Signals a missing, invalid or exhausted licence. Unchecked, so a licence check may
 * refuse from any place.
 */
public class LicenseException extends RuntimeException {

	/**
	 * Stays at 1, as the class adds no state beyond RuntimeException.
	 */
	private static final long serialVersionUID = 1L;

	public LicenseException(String message) {
		super(message);
	}

	public LicenseException(String message, Throwable cause) {
		super(message, cause);
	}
}
