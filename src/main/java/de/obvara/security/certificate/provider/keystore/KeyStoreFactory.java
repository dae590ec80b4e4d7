package de.obvara.security.certificate.provider.keystore;

/**
 * Access to the active {@link IKeyStoreFactory}.
 * 
 */
public class KeyStoreFactory {

	private static IKeyStoreFactory Active;

	private KeyStoreFactory() {
		super();
	}

	/**
	 * The known {@link IKeyStoreFactory}.
	 * 
	 * @return An instance of {@link IKeyStoreFactory}.
	 */
	public static IKeyStoreFactory get() {
		// Created lazily on first access, so a factory set before the first call is used instead;
		// setting null makes the next call create a fresh default.
		if (Active == null) {
			Active = new DefaultKeyStoreFactory();
		}
		return Active;
	}

	/**
	 * Set the factory to use for key stores.
	 * 
	 * @param active
	 *            An instance of {@link IKeyStoreFactory} or
	 *            <code>null</code>.
	 */
	public static void set(IKeyStoreFactory active) {
		Active = active;
	}

}
