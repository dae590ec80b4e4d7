/*
 * Passes blocks through unchanged: encode and decode return the very array given, null included.
 * match compares contents, so two nulls also match.
 */
package de.obvara.security.encoding;

import java.io.IOException;
import java.util.Arrays;

/**
 * No encoding: the block is the message itself.
 */
public class NoopEncoding implements IEncoding {

	public static final String NAME = "Noop"; //$NON-NLS-1$

	public NoopEncoding() {
		super();
	}

	@Override
	public byte[] decode(byte[] encoded) throws IOException {
		return encoded;
	}

	@Override
	public byte[] encode(byte[] message) throws IOException {
		return message;
	}

	@Override
	public String getName() {
		return NAME;
	}

	@Override
	public boolean match(byte[] message, byte[] encoded) throws IOException {
		return Arrays.equals(message, encoded);
	}
}
