/*
 * Decrypts with a software private key that is fetched during authentication and dropped on
 * deauthentication, so basicDecrypt works only between the two. For an RSA key the input bytes are
 * decrypted with PKCS#1 v1.5 padding. For an EC key the input is read as the originator's encoded
 * curve point, and the result is the ECDH shared secret of that point and the private key. The
 * result is wrapped as binary decrypted data, and any other key type is refused.
 */
package de.obvara.security.device.keystore.decryption;

import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.app.crypt.DecryptedData;
import de.obvara.security.app.crypt.IDecryptedData;
import de.obvara.security.app.crypt.IEncryptedData;
import de.obvara.security.app.decryption.CommonDecryptor;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.device.IDevice;
import de.obvara.security.device.common.CommonDevice;
import de.obvara.security.privatekey.IPrivateKeyProvider;
import de.obvara.tools.locator.ByteArrayLocator;
import de.obvara.tools.locator.LocatorTools;
import de.obvara.tools.message.MessageTools;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.ECPrivateKey;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.ECPublicKeySpec;

import javax.crypto.Cipher;
import javax.crypto.KeyAgreement;

import org.bouncycastle.jce.ECPointUtil;

/**
 * Decrypts with a software private key: RSA key transport (PKCS#1 v1.5) or EC
 * key agreement (the encrypted data is the originator's public point, the result
 * the shared secret).
 */
public class KeyStoreDecryptor extends CommonDecryptor {

	private final IX509PublicKeyCertificate certificate;

	private final IPrivateKeyProvider keyProvider;

	/**
	 * Null until basicAuthenticate succeeds and again after basicDeauthenticate; basicDecrypt
	 * checks it to enforce that order.
	 */
	private PrivateKey privateKey;

	public KeyStoreDecryptor(IDevice device, IX509PublicKeyCertificate certificate,
			IPrivateKeyProvider keyProvider) {
		super(device);
		this.certificate = certificate;
		this.keyProvider = keyProvider;
	}

	@Override
	protected void basicAuthenticate() throws SecurityApplicationException {
		super.basicAuthenticate();
		// The key for the certificate comes from the key provider, unlocked with the configured
		// PIN, with a prompt built from the expanded authentication prompt.
		privateKey = CommonDevice.getPrivateKey(certificate, this, keyProvider,
				getAuthenticationPin(),
				MessageTools.createMessage("", getAuthenticationPromptExpanded())); //$NON-NLS-1$
	}

	@Override
	protected IDecryptedData basicDecrypt(IEncryptedData encryptedData)
			throws SecurityApplicationException {
		if (privateKey == null) {
			throw new SecurityApplicationException("not authenticated"); //$NON-NLS-1$
		}
		try {
			byte[] input = LocatorTools.getBytes(encryptedData.getLocator());
			byte[] result;
			// RSA is recognised by the key's algorithm name, case-insensitively, whereas the EC
			// branch tests the key's Java type.
			if ("RSA".equalsIgnoreCase(privateKey.getAlgorithm())) { //$NON-NLS-1$
				Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding"); //$NON-NLS-1$
				cipher.init(Cipher.DECRYPT_MODE, privateKey);
				result = cipher.doFinal(input);
			} else if (privateKey instanceof ECPrivateKey) {
				ECParameterSpec params = ((ECPrivateKey) privateKey).getParams();
				// The input must encode a point on the private key's curve; the originator key is
				// rebuilt with the same curve parameters so both sides of the agreement use
				// matching domain parameters.
				ECPoint point = ECPointUtil.decodePoint(params.getCurve(), input);
				PublicKey originatorKey = KeyFactory.getInstance("EC") //$NON-NLS-1$
						.generatePublic(new ECPublicKeySpec(point, params));
				KeyAgreement agreement = KeyAgreement.getInstance("ECDH"); //$NON-NLS-1$
				agreement.init(privateKey);
				agreement.doPhase(originatorKey, true);
				// The raw shared secret is the result; no key derivation is applied here.
				result = agreement.generateSecret();
			} else {
				throw new SecurityApplicationException("Unsupported key algorithm: " //$NON-NLS-1$
						+ privateKey.getAlgorithm());
			}
			return new DecryptedData(new ByteArrayLocator(result, "decrypted", "bin")); //$NON-NLS-1$ //$NON-NLS-2$
		} catch (GeneralSecurityException | IOException e) {
			throw new SecurityApplicationException(e.getLocalizedMessage(), e);
		}
	}

	@Override
	protected void basicDeauthenticate() throws SecurityApplicationException {
		super.basicDeauthenticate();
		// Clearing the key after the superclass step makes later decrypt calls fail with "not
		// authenticated".
		privateKey = null;
	}

	@Override
	public IX509Certificate getCertificate() {
		return certificate;
	}

	@Override
	public String getLabel() {
		return "Keystore decryptor"; //$NON-NLS-1$
	}

}
