package de.obvara.tools.license;

import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.SecureRandom;

import javax.crypto.Cipher;

/**
 * A fresh random challenge (time and nonce) a licence holder answers by processing it with
 * its private licence key (the RSA private-key operation), proving it holds the key.
 */
public class LicenseToken {

	private static final SecureRandom RANDOM = new SecureRandom();

	private final byte[] value;

	protected LicenseToken(byte[] value) {
		// Copied on the way in and out, so the challenge cannot change after creation.
		this.value = value.clone();
	}

	public static LicenseToken createNew() {
		byte[] nonce = new byte[24];
		RANDOM.nextBytes(nonce);
		// Layout: 8 bytes of current time, then 24 random bytes, 32 bytes in all.
		ByteBuffer buffer = ByteBuffer.allocate(8 + nonce.length);
		buffer.putLong(System.currentTimeMillis());
		buffer.put(nonce);
		return new LicenseToken(buffer.array());
	}

	/**
	 * Applies the private key operation to the token.
	 */
	public byte[] decrypt(PrivateKey key) throws GeneralSecurityException {
		// Non-RSA keys are rejected before a cipher is built.
		if (!"RSA".equalsIgnoreCase(key.getAlgorithm())) {
			throw new GeneralSecurityException("RSA key required, not " + key.getAlgorithm());
		}
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		// Encrypt mode with a private key performs the RSA private-key operation. With PKCS#1
		// padding, the 32-byte token fits any key of 512 bits or more.
		cipher.init(Cipher.ENCRYPT_MODE, key);
		return cipher.doFinal(value);
	}

	public byte[] getValue() {
		return value.clone();
	}
}
