package de.obvara.tools.crypto;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;

/**
 * A password or key value kept masked in memory (XOR with a random pad), so it does not show up
 * as plain text in dumps. The value is handed out as a fresh copy.
 */
public final class Secret {

	/**
	 * The shared source for pads and for generated characters.
	 */
	private static final SecureRandom RANDOM = new SecureRandom();

	/** The empty secret. */
	public static final Secret EMPTY = new Secret(new char[0]);

	/** A new secret of <code>length</code> random characters (letters and digits). */
	public static Secret create(int length) {
		// 57 characters, without I, O, l, 0 and 1, so each character adds about 5.8 bits of
		// randomness.
		final String alphabet = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnopqrstuvwxyz23456789";
		char[] chars = new char[length];
		for (int i = 0; i < length; i++) {
			chars[i] = alphabet.charAt(RANDOM.nextInt(alphabet.length()));
		}
		try {
			return new Secret(chars);
		} finally {
			// The temporary plain array is cleared; the constructor keeps no reference to it.
			Arrays.fill(chars, '\0');
		}
	}

	/** A secret of the UTF-8 characters of <code>bytes</code>; null gives null. */
	public static Secret hide(byte[] bytes) {
		if (bytes == null) {
			return null;
		}
		// Invalid UTF-8 sequences become U+FFFD rather than causing a failure.
		CharBuffer cb = StandardCharsets.UTF_8.decode(ByteBuffer.wrap(bytes));
		// The buffer's backing array can be longer than its content, so only position to limit is
		// copied and the whole array is cleared.
		char[] chars = Arrays.copyOfRange(cb.array(), cb.position(), cb.limit());
		Arrays.fill(cb.array(), '\0');
		try {
			return new Secret(chars);
		} finally {
			Arrays.fill(chars, '\0');
		}
	}

	/** A secret of <code>chars</code> (copied); null gives null. */
	public static Secret hide(char[] chars) {
		if (chars == null) {
			return null;
		}
		// The caller's array is not kept and stays the caller's to clear.
		return new Secret(chars);
	}

	/** A secret of <code>chars</code> without surrounding whitespace; null gives null. */
	public static Secret hideTrimmed(char[] chars) {
		if (chars == null) {
			return null;
		}
		int start = 0;
		int end = chars.length;
		// Trims by Character.isWhitespace; an input of only whitespace gives an empty secret.
		while (start < end && Character.isWhitespace(chars[start])) {
			start++;
		}
		while (end > start && Character.isWhitespace(chars[end - 1])) {
			end--;
		}
		char[] trimmed = Arrays.copyOfRange(chars, start, end);
		try {
			return new Secret(trimmed);
		} finally {
			Arrays.fill(trimmed, '\0');
		}
	}

	private final char[] masked;

	private final char[] pad;

	private Secret(char[] chars) {
		this.pad = new char[chars.length];
		this.masked = new char[chars.length];
		for (int i = 0; i < chars.length; i++) {
			// Each character gets its own pad over the full char range. For example, 'A' (0x41)
			// with pad 0x1234 is stored as 0x1275, and XOR with the pad gives 0x41 back.
			pad[i] = (char) RANDOM.nextInt(0x10000);
			masked[i] = (char) (chars[i] ^ pad[i]);
		}
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof Secret)) {
			return false;
		}
		// Compares the plain values, because pads differ between instances holding the same value.
		char[] a = getChars();
		char[] b = ((Secret) obj).getChars();
		try {
			return Arrays.equals(a, b);
		} finally {
			Arrays.fill(a, '\0');
			Arrays.fill(b, '\0');
		}
	}

	/** The UTF-8 bytes of the value (a new array). */
	public byte[] getBytes() {
		char[] chars = getChars();
		// As in hide, the encoded buffer can have spare capacity, so its content is copied and the
		// backing array cleared.
		ByteBuffer bb = StandardCharsets.UTF_8.encode(CharBuffer.wrap(chars));
		Arrays.fill(chars, '\0');
		byte[] result = Arrays.copyOfRange(bb.array(), bb.position(), bb.limit());
		Arrays.fill(bb.array(), (byte) 0);
		return result;
	}

	/**
	 * The value in the string form stored in settings and read back by
	 * <code>PreferencesTools.getSecret</code> (which takes unprefixed values as they are).
	 */
	public String getEncoded() {
		char[] chars = getChars();
		try {
			return new String(chars);
		} finally {
			Arrays.fill(chars, '\0');
		}
	}

	/** The value (a new array the caller should clear after use). */
	public char[] getChars() {
		char[] result = new char[masked.length];
		for (int i = 0; i < masked.length; i++) {
			result[i] = (char) (masked[i] ^ pad[i]);
		}
		return result;
	}

	/**
	 * The value as a String (which can not be cleared: use sparingly).
	 *
	 * @throws GeneralSecurityException
	 *             declared for secrets that must be unlocked to be read
	 */
	public String getString() throws GeneralSecurityException {
		char[] chars = getChars();
		try {
			return new String(chars);
		} finally {
			Arrays.fill(chars, '\0');
		}
	}

	@Override
	public int hashCode() {
		// Only the length is used. This is consistent with equals, since equal values have equal
		// length, and it is computed without unmasking.
		return masked.length;
	}

	/** <code>true</code> for a secret of length 0. */
	public boolean isEmpty() {
		return masked.length == 0;
	}

	/** The number of characters. */
	public int length() {
		return masked.length;
	}

	@Override
	public String toString() {
		return "Secret[***]";
	}
}
