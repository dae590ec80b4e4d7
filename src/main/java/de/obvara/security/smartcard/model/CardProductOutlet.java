package de.obvara.security.smartcard.model;

/**
 * Access to the card product outlet in use ({@link StandardCardProductOutlet} unless another
 * one was set).
 */
public class CardProductOutlet {

	private static ICardProductOutlet outlet;

	public static synchronized ICardProductOutlet get() {
		if (outlet == null) {
			outlet = new StandardCardProductOutlet();
		}
		return outlet;
	}

	/**
	 * Setting null brings back the standard outlet on the next get.
	 */
	public static synchronized void set(ICardProductOutlet newOutlet) {
		outlet = newOutlet;
	}

	private CardProductOutlet() {
	}
}
