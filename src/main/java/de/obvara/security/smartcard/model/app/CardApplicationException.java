package de.obvara.security.smartcard.model.app;

/**
 * A card application failed. {@link #create(Throwable)} wraps other failures, keeping a card
 * application exception as it is.
 */
public class CardApplicationException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * <code>e</code> itself when it is a card application exception, else one wrapping it.
	 */
	public static CardApplicationException create(Throwable e) {
		// A card application exception or subclass comes back unchanged, so wrapping never nests
		// and the subtype survives for callers.
		if (e instanceof CardApplicationException) {
			return (CardApplicationException) e;
		}
		return new CardApplicationException(e);
	}

	/**
	 * An exception with <code>message</code> caused by <code>e</code>.
	 */
	public static CardApplicationException create(String message, Throwable e) {
		return new CardApplicationException(message, e);
	}

	public CardApplicationException() {
		super();
	}

	public CardApplicationException(String message) {
		super(message);
	}

	public CardApplicationException(String message, Throwable cause) {
		super(message, cause);
	}

	public CardApplicationException(Throwable cause) {
		// A null cause gives a null message; otherwise the wrapper reuses the cause's message.
		super(cause == null ? null : cause.getMessage(), cause);
	}
}
