/*
 * Unchecked exception that AisClient wraps service failures in and that the response-check
 * exceptions extend.
 */
package de.obvara.ais;

public class AisClientException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public AisClientException(String message) {
		super(message);
	}

	public AisClientException(Throwable cause) {
		super(cause);
	}

}
