/*
 * Holds the process-wide key manager provider, creating a DefaultKeyManagerProvider on the first
 * get under the class lock; set replaces it, and setting null makes the next get create a fresh
 * default.
 */
package de.obvara.security.ssl;

public final class KeyManagerProvider {

	private static IKeyManagerProvider Active;

	protected static IKeyManagerProvider create() {
		return new DefaultKeyManagerProvider();
	}

	public static IKeyManagerProvider get() {
		synchronized (KeyManagerProvider.class) {
			if (Active == null) {
				Active = create();
			}
		}
		return Active;
	}

	public static void set(IKeyManagerProvider KeyManagerProvider) {
		Active = KeyManagerProvider;
	}

	private KeyManagerProvider() {
		super();
	}

}
