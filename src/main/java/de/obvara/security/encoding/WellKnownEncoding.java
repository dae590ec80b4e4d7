/*
 * Passes decoding and matching to whichever encoding EncodingTools guesses from the encoded bytes,
 * failing with IOException when none is found; encoding is not supported.
 */
package de.obvara.security.encoding;

import java.io.IOException;

/**
 * Delegates to the encoding guessed from the data. This implementation cannot
 * encode.
 */
public class WellKnownEncoding implements IEncoding {

	public static final String NAME = "WellKnown";

	public WellKnownEncoding() {
		super();
	}

	public byte[] decode(byte[] message) throws IOException {
		IEncoding delegate = EncodingTools.guessEncoding(message);
		if (delegate == null) {
			throw new IOException("unsupported encoding");
		}
		return delegate.decode(message);
	}

	/**
	 * Not supported.
	 */
	public byte[] encode(byte[] message) throws IOException {
		throw new UnsupportedOperationException();
	}

	public String getName() {
		return NAME;
	}

	public boolean match(byte[] message, byte[] encoded) throws IOException {
		// The guess is made from the encoded form, not from the message.
		IEncoding delegate = EncodingTools.guessEncoding(encoded);
		if (delegate == null) {
			throw new IOException("unsupported encoding");
		}
		return delegate.match(message, encoded);
	}
}
