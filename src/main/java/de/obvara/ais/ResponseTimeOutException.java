package de.obvara.ais;

/**
 * The exception thrown when waiting for a pending response takes too many retries.
 * 
 */
public class ResponseTimeOutException extends AisClientException {

	/**
	 * A fixed serial version, because exceptions are Serializable.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Thrown only when the retry count runs out. The real waiting time depends on delay and
	 * maxRetries.
	 */
	public ResponseTimeOutException() {
		super("time-out waiting for response from server");
	}

}
