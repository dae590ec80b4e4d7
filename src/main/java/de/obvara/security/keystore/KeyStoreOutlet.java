/*
 * Keeps loaded KeyStore objects in a map keyed by the upper-cased type plus the file path, so
 * registering, looking up and removing the same file and type all reach one entry. get lazily
 * creates one shared instance and set can replace it. Every map access is synchronized on the
 * outlet.
 */
package de.obvara.security.keystore;

import java.io.File;
import java.io.IOException;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;

/**
 * The application's {@link IKeyStoreOutlet}: a registry of loaded keystores keyed by the
 * canonical file path and the type.
 */
public class KeyStoreOutlet implements IKeyStoreOutlet {

	/**
	 * The shared outlet; null until get creates one or set installs one, and set(null) makes the
	 * next get build a fresh, empty outlet.
	 */
	private static IKeyStoreOutlet Active;

	public static synchronized IKeyStoreOutlet get() {
		if (Active == null) {
			Active = new KeyStoreOutlet();
		}
		return Active;
	}

	public static synchronized void set(IKeyStoreOutlet outlet) {
		Active = outlet;
	}

	private final Map<String, KeyStore> keyStores = new HashMap<String, KeyStore>();

	public KeyStoreOutlet() {
		super();
	}

	/**
	 * For type "jks" and a file resolving to /k/a.p12 the key is "JKS:/k/a.p12"; a null type gives
	 * ":/k/a.p12". If the canonical path cannot be read, the absolute path is used, which can
	 * yield a different key for the same file.
	 */
	protected String createKey(File file, String type) {
		String path;
		try {
			path = file.getCanonicalPath();
		} catch (IOException e) {
			path = file.getAbsolutePath();
		}
		return (type == null ? "" : type.toUpperCase()) + ":" + path; //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	public synchronized KeyStore lookupKeyStore(File file, String type) {
		if (file == null) {
			return null;
		}
		return keyStores.get(createKey(file, type));
	}

	@Override
	public synchronized void registerKeyStore(File file, String type, KeyStore keyStore) {
		if (file == null || keyStore == null) {
			return;
		}
		keyStores.put(createKey(file, type), keyStore);
	}

	@Override
	public synchronized void unregisterKeyStore(File file, String type) {
		if (file == null) {
			return;
		}
		keyStores.remove(createKey(file, type));
	}
}
