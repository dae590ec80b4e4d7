/*
 * Builds cryptdecs for password-based AES-128/CBC/PKCS5 that use the IV given here for every call;
 * deriveKey, also used by DynamicPBAES128CryptdecFactory, runs PBKDF2 with HMAC-SHA1 over
 * password, salt and iteration count.
 */
package de.obvara.tools.crypto;

import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Password based AES-128/CBC/PKCS5 with a fixed IV; the key is derived with PBKDF2 (HMAC-SHA1)
 * from password, salt and iteration count.
 */
public class PBAES128CryptdecFactory implements ICryptdecFactory {

	private final String id;

	private final byte[] iv;

	private final Secret password;

	private final byte[] salt;

	private final int iterations;

	public PBAES128CryptdecFactory(String id, byte[] iv, Secret password, byte[] salt, int iterations) {
		this.id = id;
		// IV and salt are cloned so later changes to the caller's arrays leave this factory
		// unchanged.
		this.iv = iv.clone();
		this.password = password;
		this.salt = salt.clone();
		this.iterations = iterations;
	}

	/** The AES key of <code>password</code>, <code>salt</code> and <code>iterations</code>. */
	static SecretKey deriveKey(Secret password, byte[] salt, int iterations) throws GeneralSecurityException {
		char[] chars = password.getChars();
		// Asks PBKDF2 for 128 bits, the AES-128 key size.
		PBEKeySpec spec = new PBEKeySpec(chars, salt, iterations, 128);
		try {
			byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded();
			try {
				return new SecretKeySpec(key, "AES");
			} finally {
				// SecretKeySpec keeps its own copy of the bytes, so zeroing the derived array
				// leaves the returned key usable.
				Arrays.fill(key, (byte) 0);
			}
		} finally {
			// Runs on success or failure, clearing the spec's copy of the password and the char
			// array taken from the secret.
			spec.clearPassword();
			Arrays.fill(chars, '\0');
		}
	}

	@Override
	public ICryptdec createCryptdec() throws GeneralSecurityException {
		final SecretKey key = deriveKey(password, salt, iterations);
		// Each cryptdec gets its own IV copy; key and IV stay fixed for all of its encrypt and
		// decrypt calls.
		final byte[] ivCopy = iv.clone();
		return new ICryptdec() {
			@Override
			public byte[] decrypt(byte[] data) throws GeneralSecurityException {
				Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
				cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(ivCopy));
				return cipher.doFinal(data);
			}

			@Override
			public byte[] encrypt(byte[] data) throws GeneralSecurityException {
				Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
				cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(ivCopy));
				return cipher.doFinal(data);
			}
		};
	}

	@Override
	public String getId() {
		return id;
	}
}
