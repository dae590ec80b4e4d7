package de.obvara.security.extension;

import de.obvara.security.extension.common.DefaultExtensionRegistry;

/**
 * Access to the active {@link IX509ExtensionRegistry}, a {@link DefaultExtensionRegistry}
 * unless set otherwise.
 */
public class X509ExtensionRegistry {

	private static IX509ExtensionRegistry Active;

	/**
	 * Creates the default on first use. After set(null), the next call creates a fresh default.
	 */
	public static synchronized IX509ExtensionRegistry get() {
		if (Active == null) {
			Active = new DefaultExtensionRegistry();
		}
		return Active;
	}

	public static synchronized void set(IX509ExtensionRegistry registry) {
		// Replaces the registry for every caller that calls get() afterwards.
		Active = registry;
	}

	private X509ExtensionRegistry() {
	}
}
