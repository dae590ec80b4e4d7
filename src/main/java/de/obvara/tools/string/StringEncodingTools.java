package de.obvara.tools.string;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Static helpers for character encodings.
 */
public class StringEncodingTools {

	/**
	 * The returned names keep this order.
	 */
	private static final Charset[] TRUSTED = { StandardCharsets.US_ASCII, StandardCharsets.ISO_8859_1,
			StandardCharsets.UTF_8, StandardCharsets.UTF_16, StandardCharsets.UTF_16BE,
			StandardCharsets.UTF_16LE };

	private StringEncodingTools() {
	}

	/**
	 * The names of the charsets to offer: only the standard ones every JVM has if
	 * <code>trusted</code>, else all charsets available.
	 */
	public static String[] charsets(boolean trusted) {
		if (trusted) {
			String[] result = new String[TRUSTED.length];
			for (int i = 0; i < TRUSTED.length; i++) {
				result[i] = TRUSTED[i].name();
			}
			return result;
		}
		// Sorted by name, as availableCharsets gives a sorted map; which names appear depends on
		// the JVM.
		return Charset.availableCharsets().keySet().toArray(new String[0]);
	}
}
