package de.obvara.tools.mail;

/**
 * A mail could not be built or sent.
 */
public class MailException extends Exception {

	private static final long serialVersionUID = 1L;

	public MailException(String message) {
		super(message);
	}

	public MailException(String message, Throwable cause) {
		super(message, cause);
	}

	public MailException(Throwable cause) {
		// Takes the cause's message as its own; a null cause gives a null message.
		super(cause == null ? null : cause.getMessage(), cause);
	}
}
