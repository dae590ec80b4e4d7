/*
 * Signals card and terminal failures as a checked exception; the constructor that takes only a
 * cause uses the cause's message, or null for a null cause.
 */
package de.obvara.security.smartcard.card;

/**
 * A failure talking to a card or terminal.
 */
public class CardException extends Exception {

	private static final long serialVersionUID = 1L;

	public CardException() {
		super();
	}

	public CardException(String message) {
		super(message);
	}

	public CardException(String message, Throwable cause) {
		super(message, cause);
	}

	public CardException(Throwable cause) {
		super(cause == null ? null : cause.getMessage(), cause);
	}
}
