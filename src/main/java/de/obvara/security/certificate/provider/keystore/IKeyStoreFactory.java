package de.obvara.security.certificate.provider.keystore;

import java.io.File;
import java.io.IOException;

/**
 * Creates the keystore for a keystore file; the type is found from the file.
 */
public interface IKeyStoreFactory {

	/**
	 * The keystore for the file, not loaded yet.
	 */
	public CommonKeyStore create(File file) throws IOException;
}
