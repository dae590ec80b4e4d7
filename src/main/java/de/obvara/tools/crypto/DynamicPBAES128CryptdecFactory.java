/*
 * Builds cryptdecs for password-based AES-128/CBC/PKCS5, deriving the key through
 * PBAES128CryptdecFactory.deriveKey and putting a fresh random 16-byte IV in front of each cipher
 * text.
 */
package de.obvara.tools.crypto;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

/**
 * Password based AES-128/CBC/PKCS5 with a fresh random IV per encryption, written in front of the
 * cipher text (16 bytes) and read from there when decrypting.
 */
public class DynamicPBAES128CryptdecFactory implements ICryptdecFactory {

	private static final int IV_LENGTH = 16;

	private final String id;

	private final Secret password;

	private final byte[] salt;

	private final int iterations;

	public DynamicPBAES128CryptdecFactory(String id, Secret password, byte[] salt, int iterations) {
		this.id = id;
		this.password = password;
		// Cloned so later changes to the caller's array leave the salt unchanged.
		this.salt = salt.clone();
		this.iterations = iterations;
	}

	@Override
	public ICryptdec createCryptdec() throws GeneralSecurityException {
		// Derived once per cryptdec and shared by all its calls; each call builds its own Cipher.
		final SecretKey key = PBAES128CryptdecFactory.deriveKey(password, salt, iterations);
		return new ICryptdec() {
			@Override
			public byte[] decrypt(byte[] data) throws GeneralSecurityException {
				// Input shorter than the IV can't hold one, so it fails before any cipher is set
				// up.
				if (data == null || data.length < IV_LENGTH) {
					throw new GeneralSecurityException("data too short");
				}
				Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
				cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(data, 0, IV_LENGTH));
				return cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
			}

			@Override
			public byte[] encrypt(byte[] data) throws GeneralSecurityException {
				byte[] iv = new byte[IV_LENGTH];
				new SecureRandom().nextBytes(iv);
				Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
				cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
				byte[] encrypted = cipher.doFinal(data);
				// The output is the IV followed by the cipher text: 5 plain bytes pad to one
				// 16-byte block, giving 32 bytes; 16 plain bytes gain a full padding block, giving
				// 48.
				byte[] result = Arrays.copyOf(iv, IV_LENGTH + encrypted.length);
				System.arraycopy(encrypted, 0, result, IV_LENGTH, encrypted.length);
				return result;
			}
		};
	}

	@Override
	public String getId() {
		return id;
	}
}
