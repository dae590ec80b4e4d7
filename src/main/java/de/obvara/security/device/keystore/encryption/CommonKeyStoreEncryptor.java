package de.obvara.security.device.keystore.encryption;

import de.obvara.security.app.crypt.EncryptedData;
import de.obvara.security.app.crypt.IEncryptedData;
import de.obvara.security.app.encryption.CommonEncryptor;
import de.obvara.security.app.encryption.EncryptorException;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.device.IDevice;
import de.obvara.tools.locator.ByteArrayLocator;

import java.security.GeneralSecurityException;
import java.security.PublicKey;

import javax.crypto.Cipher;

/**
 * Encrypts with the public key of a certificate: RSA keys with PKCS#1 v1.5,
 * other keys (EC key agreement) pass the data on as it is.
 */
public class CommonKeyStoreEncryptor extends CommonEncryptor {

	/**
	 * The PKCS#1 rsaEncryption object identifier, tagging the RSA output.
	 */
	public static final String OID_RSA_ENCRYPTION = "1.2.840.113549.1.1.1"; //$NON-NLS-1$

	/**
	 * An encryptor on <code>device</code> for <code>certificate</code>, started.
	 */
	public static CommonKeyStoreEncryptor create(IDevice device,
			IX509PublicKeyCertificate certificate) {
		CommonKeyStoreEncryptor encryptor = new CommonKeyStoreEncryptor(device, certificate);
		encryptor.start();
		return encryptor;
	}

	private final IX509PublicKeyCertificate certificate;

	/**
	 * False after construction; create starts it, and stop disables encrypt again.
	 */
	private boolean started = false;

	public CommonKeyStoreEncryptor(IDevice device, IX509PublicKeyCertificate certificate) {
		super(device);
		this.certificate = certificate;
	}

	@Override
	public IEncryptedData encrypt(byte[] plainBytes) throws EncryptorException {
		if (!started) {
			throw new EncryptorException("encryptor not started"); //$NON-NLS-1$
		}
		// The key is read from the certificate on every call.
		PublicKey publicKey = certificate.getPublicKey();
		try {
			if ("RSA".equalsIgnoreCase(publicKey.getAlgorithm())) { //$NON-NLS-1$
				Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding"); //$NON-NLS-1$
				cipher.init(Cipher.ENCRYPT_MODE, publicKey);
				// PKCS#1 v1.5 allows at most the key size in bytes minus 11, so 245 bytes for a
				// 2048-bit key. Longer input fails inside the cipher and is wrapped.
				byte[] encrypted = cipher.doFinal(plainBytes);
				return new EncryptedData(new ByteArrayLocator(encrypted, "encrypted", "bin"), //$NON-NLS-1$ //$NON-NLS-2$
						OID_RSA_ENCRYPTION);
			}
			// Non-RSA keys return the bytes as given, tagged with the key algorithm name instead
			// of an OID. For EC, KeyStoreDecryptor reads such data as the originator's encoded
			// public point.
			return new EncryptedData(new ByteArrayLocator(plainBytes, "plain", "bin"), //$NON-NLS-1$ //$NON-NLS-2$
					getKeyAlgorithm());
		} catch (GeneralSecurityException e) {
			throw new EncryptorException(e);
		}
	}

	@Override
	public IX509PublicKeyCertificate getCertificate() {
		return certificate;
	}

	/**
	 * @return The algorithm of the encrypting key ("RSA", "EC" ...).
	 */
	public String getKeyAlgorithm() {
		return certificate.getPublicKey().getAlgorithm();
	}

	@Override
	public String getLabel() {
		return "Keystore encryptor"; //$NON-NLS-1$
	}

	public boolean isStarted() {
		return started;
	}

	public void start() {
		started = true;
	}

	public void stop() {
		started = false;
	}

}
