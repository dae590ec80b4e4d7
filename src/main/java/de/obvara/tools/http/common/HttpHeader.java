/*
 * Holds header name constants and builds a Basic authorization value from a user/password
 * credential.
 */
package de.obvara.tools.http.common;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;

import de.obvara.tools.authenticate.UserPasswordCredential;
import de.obvara.tools.crypto.Secret;

/**
 * HTTP header names and encodings.
 */
public class HttpHeader {

	public static final String AUTHORIZATION = "Authorization";

	public static final String CONTENT_TYPE = "Content-Type";

	public static final String CONTENT_LENGTH = "Content-Length";

	private HttpHeader() {
	}

	/**
	 * The value of a Basic authorization header (RFC 7617, UTF-8) for the credential.
	 */
	public static String encodeBasicAuth(UserPasswordCredential credential) {
		String user = credential.getUser() == null ? "" : credential.getUser();
		Secret secret = credential.getPassword();
		char[] password = secret == null ? new char[0] : secret.getChars();
		// The buffer is sized to hold exactly the user, the colon and the password; flip makes the
		// written part readable for the encoder.
		CharBuffer chars = CharBuffer.allocate(user.length() + 1 + password.length);
		chars.put(user).put(':').put(password).flip();
		ByteBuffer bytes = StandardCharsets.UTF_8.encode(chars);
		byte[] raw = new byte[bytes.remaining()];
		bytes.get(raw);
		// For user "a" and password "b" the text "a:b" becomes "Basic YTpi"; the finally block
		// overwrites the encoded bytes and the buffer's array even if encoding throws.
		try {
			return "Basic " + Base64.getEncoder().encodeToString(raw);
		} finally {
			Arrays.fill(raw, (byte) 0);
			Arrays.fill(chars.array(), '\0');
		}
	}
}
