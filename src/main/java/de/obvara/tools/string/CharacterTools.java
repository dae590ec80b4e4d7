package de.obvara.tools.string;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Static helpers for character arrays.
 */
public class CharacterTools {

	private CharacterTools() {
	}

	/**
	 * Decodes UTF-8 bytes to a char array without creating an intermediate String (for secrets);
	 * null gives null.
	 */
	public static char[] toCharArrayUTF8(byte[] bytes) {
		if (bytes == null) {
			return null;
		}
		CharBuffer cb = StandardCharsets.UTF_8.decode(ByteBuffer.wrap(bytes));
		// Only position to limit holds decoded chars; the backing array can be longer.
		char[] result = Arrays.copyOfRange(cb.array(), cb.position(), cb.limit());
		// Wipes the decoder's buffer so only the returned array holds the text.
		Arrays.fill(cb.array(), '\0');
		return result;
	}
}
