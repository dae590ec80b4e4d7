package de.obvara.tools.authenticate;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * Password hashing for stored credentials: PBKDF2 with HMAC-SHA256 over the salt, Base64
 * encoded.
 */
public class PasswordTools {

	/**
	 * Changing ITERATIONS or KEY_BITS changes every hash, so hashes stored earlier no longer
	 * verify.
	 */
	private static final int ITERATIONS = 10000;

	private static final int KEY_BITS = 256;

	private PasswordTools() {
	}

	/**
	 * The encoded hash of the password with the salt (a null salt counts as empty).
	 */
	public static String hash(String salt, char[] password) {
		// A null salt and an empty salt hash alike.
		byte[] saltBytes = (salt == null ? "" : salt).getBytes(StandardCharsets.UTF_8);
		if (saltBytes.length == 0) {
			// PBKDF2 requires a salt
			saltBytes = new byte[1];
		}
		PBEKeySpec spec = new PBEKeySpec(password, saltBytes, ITERATIONS, KEY_BITS);
		try {
			SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256");
			return Base64.getEncoder().encodeToString(factory.generateSecret(spec).getEncoded());
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException("password hashing unavailable", e);
		} finally {
			// Wipes the spec's own copy of the password even when hashing fails. The caller's
			// array is left as is.
			spec.clearPassword();
		}
	}

	/**
	 * True when the password matches an encoded hash made by {@link #hash(String, char[])}.
	 */
	public static boolean verify(String salt, char[] password, String encoded) {
		if (encoded == null) {
			return false;
		}
		// isEqual takes the same time wherever the bytes differ, unlike String.equals.
		return MessageDigest.isEqual(hash(salt, password).getBytes(StandardCharsets.US_ASCII),
				encoded.getBytes(StandardCharsets.US_ASCII));
	}
}
