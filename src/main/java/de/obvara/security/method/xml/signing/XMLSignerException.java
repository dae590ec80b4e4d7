package de.obvara.security.method.xml.signing;

/**
 * This Exception transmits information about problems during signature creation.
 * 
 */
public class XMLSignerException extends Exception {

	public XMLSignerException(String message) {
		super(message);
	}

	/**
	 * Keeps the underlying failure as the cause so callers can inspect it.
	 */
	public XMLSignerException(String message, Throwable cause) {
		super(message, cause);
	}

	public XMLSignerException(Throwable cause) {
		super(cause);
	}

}
