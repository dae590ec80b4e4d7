package de.obvara.tools.url;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * URL (form) encoding of texts, UTF-8 unless a charset is named.
 */
public class URLEncodingTools {

	private URLEncodingTools() {
	}

	/**
	 * A null name means UTF-8. Illegal and unknown names both become UnsupportedEncodingException,
	 * so callers handle one checked type.
	 */
	private static Charset charset(String charsetName) throws UnsupportedEncodingException {
		if (charsetName == null) {
			return StandardCharsets.UTF_8;
		}
		try {
			return Charset.forName(charsetName);
		} catch (IllegalArgumentException e) {
			throw new UnsupportedEncodingException(charsetName);
		}
	}

	/**
	 * Decodes "%xx" escapes and "+" of the value; null stays null.
	 */
	public static String decode(String value, String charsetName) throws UnsupportedEncodingException {
		if (value == null) {
			return null;
		}
		// "+" becomes a space; a malformed "%" escape is an IllegalArgumentException.
		return URLDecoder.decode(value, charset(charsetName));
	}

	/**
	 * Encodes the value for a URL; null stays null.
	 */
	public static String encode(String value, String charsetName) throws UnsupportedEncodingException {
		if (value == null) {
			return null;
		}
		// Form encoding: a space becomes "+", not "%20", e.g. "a b" gives "a+b".
		return URLEncoder.encode(value, charset(charsetName));
	}
}
