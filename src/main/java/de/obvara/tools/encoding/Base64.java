package de.obvara.tools.encoding;

import java.nio.charset.StandardCharsets;

/**
 * Base64 (RFC 4648, standard alphabet) over the JDK codec; decoding accepts line breaks.
 */
public class Base64 {

	private Base64() {
	}

	/** Decodes, ignoring whitespace; null gives null. */
	public static byte[] decode(byte[] data) {
		if (data == null) {
			return null;
		}
		return decode(new String(data, StandardCharsets.US_ASCII));
	}

	/** Decodes, ignoring whitespace; null gives null. */
	public static byte[] decode(String data) {
		if (data == null) {
			return null;
		}
		// Whitespace is stripped first; the MIME decoder also skips any other characters outside
		// the alphabet.
		return java.util.Base64.getMimeDecoder().decode(data.replaceAll("\\s", ""));
	}

	/** Encodes without line breaks; null gives null. */
	public static byte[] encode(byte[] data) {
		if (data == null) {
			return null;
		}
		// Basic encoder: one line, padded with '='.
		return java.util.Base64.getEncoder().encode(data);
	}
}
