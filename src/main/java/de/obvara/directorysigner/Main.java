/*
 * Signs a directory tree from the command line with a key held in a keystore. main reads the
 * directory path, keystore file, entry name, password and an optional component name from the
 * arguments. getSigner loads the keystore through getKeystore, builds a signer for the entry, and
 * authenticates it with the same password. The signer is then passed to
 * SecureDirectoryTools.sealDirectory with no file resolver.
 */
package de.obvara.directorysigner;

import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.app.signature.ISigner;
import de.obvara.security.certificate.provider.keystore.KeyStoreFacade;
import de.obvara.security.certificate.provider.keystore.KeyStoreFactory;
import de.obvara.security.device.keystore.signing.KeyStoreSignerTools;
import de.obvara.tools.authenticate.ConstantPasswordProvider;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.stream.StreamTools;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;

public class Main {

	protected static KeyStore getKeystore(File keystoreFile, Secret keystorePassword) throws KeyStoreException,
			IOException {
		InputStream in = null;
		try {
			KeyStoreFacade facade = (KeyStoreFacade) (Object) KeyStoreFactory.get().create(keystoreFile);
			facade.load(keystorePassword);
			return facade.getKeyStore();
		} finally {
			StreamTools.close(in);
		}
	}

	/**
	 * The keystore password also unlocks the entry, through a provider that always returns that
	 * one secret.
	 */
	protected static ISigner getSigner(String keystoreFilename, String keystoreEntry, Secret keystorePassword)
			throws SecurityApplicationException, IOException, KeyStoreException {
		File keystoreFile = new File(keystoreFilename);
		KeyStore keystore = getKeystore(keystoreFile, keystorePassword);
		ConstantPasswordProvider passwordProvider = new ConstantPasswordProvider(keystorePassword);
		ISigner signer = KeyStoreSignerTools.createKeyStoreSigner(keystore, keystoreEntry);
		// The password provider has to be set before authenticate is called, because
		// authentication asks it for the secret.
		signer.setPasswordProvider(passwordProvider);
		signer.authenticate();
		return signer;
	}

	public static void main(String[] args) {
		// The first four arguments are read without a length check, so all four must be present;
		// only the fifth is optional.
		String directoryPath = args[0];
		String keystoreFilename = args[1];
		String keystoreEntry = args[2];
		Secret keystorePassword = Secret.hideTrimmed(args[3].toCharArray());
		String componentName = null;
		if (args.length > 4) {
			componentName = args[4];
		}
		// Any failure is printed and the process exits with a non-zero status.
		try {
			// The signer is built inside the try block, so a wrong password or a missing entry is
			// also printed and ends with status 1.
			SecureDirectoryTools.sealDirectory(new File(directoryPath), null, getSigner(keystoreFilename,
					keystoreEntry, keystorePassword), componentName);
		} catch (Exception e) {
			e.printStackTrace();
			System.exit(1);
		}
	}

}
