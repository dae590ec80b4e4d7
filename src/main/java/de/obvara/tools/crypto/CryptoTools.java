package de.obvara.tools.crypto;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;

/**
 * Null-safe helpers for {@link Secret} values and random sources.
 */
public class CryptoTools {

	private CryptoTools() {
	}

	/** A new strong random source. */
	public static SecureRandom createSecureRandom() {
		return new SecureRandom();
	}

	/** The characters of <code>secret</code>, null for null. */
	public static char[] getChars(Secret secret) throws GeneralSecurityException {
		// The returned array is a fresh copy that the caller should clear after use.
		return secret == null ? null : secret.getChars();
	}

	/** The characters of <code>secret</code>, <code>defaultValue</code> for null. */
	public static char[] getChars(Secret secret, char[] defaultValue) {
		return secret == null ? defaultValue : secret.getChars();
	}

	/** The value of <code>secret</code> as string, null for null. */
	public static String getString(Secret secret) throws GeneralSecurityException {
		return secret == null ? null : secret.getString();
	}

	/** The value of <code>secret</code> as string, <code>defaultValue</code> for null. */
	public static String getString(Secret secret, String defaultValue) {
		// Unlike the one-argument form, this reads the value through getEncoded and throws
		// nothing.
		return secret == null ? defaultValue : secret.getEncoded();
	}

	/**
	 * The value of <code>secret</code> as string, <code>defaultValue</code> for null; the result is
	 * never null (an empty string at worst).
	 */
	public static String getStringNotNull(Secret secret, String defaultValue) {
		String s = getString(secret, defaultValue);
		// This covers a null defaultValue, the only way getString can return null here.
		return s == null ? "" : s;
	}

	/** <code>true</code> for null or an empty secret. */
	public static boolean isEmpty(Secret secret) {
		return secret == null || secret.isEmpty();
	}

	/** The secret of <code>value</code>, null for null. */
	public static Secret toSecret(String value) {
		// Null maps to null rather than to Secret.EMPTY, so callers can tell a missing value from
		// an empty one.
		return value == null ? null : Secret.hide(value.toCharArray());
	}
}
