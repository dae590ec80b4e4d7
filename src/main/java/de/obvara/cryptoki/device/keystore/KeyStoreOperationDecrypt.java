/*
 * Decrypts data with the private key behind a session's key object, using the keystore device. The
 * key entity is resolved from the key and handed to a decryptor application created on the first
 * listed keystore device. The decryptor is authenticated and then decrypts, and its result is read
 * back as bytes from its locator. Every failure surfaces as a CryptokiException with code 48.
 */
package de.obvara.cryptoki.device.keystore;

import de.obvara.cryptoki.api.CryptokiException;
import de.obvara.cryptoki.common.CommonSession;
import de.obvara.cryptoki.operation.OperationDecrypt;
import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.app.decryption.IDecryptor;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.device.DeviceTools;
import de.obvara.security.device.IDevice;
import de.obvara.security.device.keystore.device.KeystoreDeviceProvider;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.LocatorTools;
import de.obvara.tools.yalf.api.ILogger;

public class KeyStoreOperationDecrypt extends OperationDecrypt {

	private static ILogger Log = PACKAGE.Log;

	public KeyStoreOperationDecrypt(CommonSession session) throws CryptokiException {
		super(session);
	}

	@SuppressWarnings("deprecation")
	@Override
	protected byte[] decrypt() throws CryptokiException {
		IX509PublicKeyCertificate keyEntity = KeyStoreCryptoki.getKeyEntity(getKey());
		if (keyEntity == null) {
			throw new CryptokiException("no associated key entity", 48);
		}
		try {
			KeystoreDeviceProvider deviceProvider = (KeystoreDeviceProvider) DeviceTools
					.toDeviceProvider(KeystoreDeviceProvider.class);
			// Only the first device is used; if the provider lists none, the iterator's failure is
			// caught below and wrapped.
			IDevice device = (IDevice) deviceProvider.listDevices(null).next();
			IArgs args = Args.create();
			args.put("decryptorIdentifier", keyEntity); //$NON-NLS-1$
			// The decryptor is bound to the key entity through the "decryptorIdentifier" argument.
			IDecryptor decryptor = (IDecryptor) device.createApplication(IDecryptor.class.getName(),
					args);
			decryptor.authenticate();
			return LocatorTools.getBytes(decryptor.decrypt(getEncryptedData()).getLocator());
		} catch (SecurityApplicationException e) {
			throw new CryptokiException("decrypt exception (" + e.getMessage() + ")",
					48, e);
		} catch (Exception e) {
			throw new CryptokiException("decrypt unexpected exception (" + e.getMessage() + ")",
					48, e);
		}
	}
}
