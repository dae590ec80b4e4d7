package de.obvara.security.smartcard.model.app;

/**
 * The card was reset (by another process) while the application worked with it; its security state is lost.
 */
public class CardApplicationCardReset extends CardApplicationException {

	private static final long serialVersionUID = 1L;

	public CardApplicationCardReset() {
		super();
	}

	public CardApplicationCardReset(String message) {
		super(message);
	}

	/**
	 * The cause is kept so the card failure behind the reset stays visible.
	 */
	public CardApplicationCardReset(String message, Throwable cause) {
		super(message, cause);
	}
}
