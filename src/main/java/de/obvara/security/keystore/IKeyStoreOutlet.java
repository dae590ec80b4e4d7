package de.obvara.security.keystore;

import java.io.File;
import java.security.KeyStore;

/**
 * Keystores already loaded by the application, by file and type, so a keystore file is opened
 * once and shared.
 */
public interface IKeyStoreOutlet {

	/**
	 * The keystore registered for the file and type ("JKS", "PKCS12", "PEM", ...), or null.
	 */
	public KeyStore lookupKeyStore(File file, String type);

	/**
	 * Replaces any keystore already registered for the same file and type.
	 */
	public void registerKeyStore(File file, String type, KeyStore keyStore);

	public void unregisterKeyStore(File file, String type);
}
