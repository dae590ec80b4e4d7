/*
 * A checked exception that OCSPClient throws for each failed stage of an OCSP exchange; every
 * constructor only forwards its arguments to the matching Exception constructor.
 */
package de.obvara.security.app.validation.commonpki;

/**
 * An OCSP specific <code>Exception</code>
 *
 */
public class OCSPException extends Exception {

	public OCSPException() {
		super();
	}

	public OCSPException(String message) {
		super(message);
	}

	public OCSPException(Throwable cause) {
		super(cause);
	}

	public OCSPException(String message, Throwable cause) {
		super(message, cause);
	}

	public OCSPException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
		super(message, cause, enableSuppression, writableStackTrace);
	}

}
