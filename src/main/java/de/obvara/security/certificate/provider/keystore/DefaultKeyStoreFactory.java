package de.obvara.security.certificate.provider.keystore;

import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.FileLocator;

import java.io.File;
import java.io.IOException;

/**
 * Creates a {@link KeyStoreFacade} of the type the file has (JKS, PKCS #12, PEM, DER
 * certificate, PKCS #7).
 */
public class DefaultKeyStoreFactory implements IKeyStoreFactory {

	public DefaultKeyStoreFactory() {
		super();
	}

	@Override
	public CommonKeyStore create(File file) throws IOException {
		// The same locator is used to guess the type and is kept by the keystore, so loading reads
		// the file that was inspected.
		ILocator locator = new FileLocator(file);
		String type = KeyStoreFacade.guessType(locator);
		// A file matching no known extension or header fails here, not later when the keystore is
		// loaded.
		if (type == null) {
			throw new IOException("unknown keystore type of '" + file + "'"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return new KeyStoreFacade(locator, type);
	}
}
