/*
 * Encrypts input for the certificate belonging to a session's key, using the keystore device. The
 * certificate is cast to a public-key certificate, an encryptor is created for the keystore device
 * and that certificate, and the input is encrypted. The stream behind the result locator is then
 * read fully into a byte array. Every failure inside the try becomes a CryptokiException with code
 * 48.
 */
package de.obvara.cryptoki.device.keystore;

import de.obvara.cryptoki.api.CryptokiException;
import de.obvara.cryptoki.common.CommonSession;
import de.obvara.cryptoki.operation.OperationEncrypt;
import de.obvara.security.app.encryption.EncryptorException;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.device.DeviceTools;
import de.obvara.security.device.keystore.device.KeystoreDeviceProvider;
import de.obvara.security.device.keystore.encryption.CommonKeyStoreEncryptor;
import de.obvara.tools.stream.StreamTools;
import de.obvara.tools.yalf.api.ILogger;

import java.io.IOException;

public class KeyStoreOperationEncrypt extends OperationEncrypt {
	private static ILogger Log = PACKAGE.Log;

	public KeyStoreOperationEncrypt(CommonSession session) throws CryptokiException {
		super(session);
	}

	@SuppressWarnings("deprecation")
	@Override
	protected byte[] encrypt() throws CryptokiException {
		// Unlike decrypt and sign, this uses the certificate rather than the key entity, because
		// only the public key is needed.
		IX509PublicKeyCertificate keyEntity = (IX509PublicKeyCertificate) KeyStoreCryptoki
				.getCertificate(getKey());
		if (keyEntity == null) {
			throw new CryptokiException("no associated certificate", 48);
		}
		try {
			return StreamTools.toByteArray(CommonKeyStoreEncryptor
					.create(DeviceTools.toDevice(KeystoreDeviceProvider.class, null), keyEntity)
					.encrypt(getInput()).getLocator().getInputStream());
		} catch (IOException e) {
			throw new CryptokiException("io exception", 48, e);
		} catch (EncryptorException e) {
			throw new CryptokiException("encrypt exception (" + e.getMessage() + ")",
					48, e);
		} catch (Exception e) {
			throw new CryptokiException("encrypt unexpected exception (" + e.getMessage() + ")",
					48, e);
		}
	}
}
