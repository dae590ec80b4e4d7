/*
 * A timestamp request that holds a digest and an optional nonce, both fixed at construction; its
 * encoding is just the digest's bytes.
 */
package de.obvara.security.app.timestamp;

import de.obvara.tools.digest.IDigest;

import java.io.IOException;
import java.math.BigInteger;

/**
 * An {@link ITimestampRequest} for a given digest (and nonce).
 */
public class PlainTimestampRequest implements ITimestampRequest {

	private final IDigest digest;

	private final BigInteger nonce;

	public PlainTimestampRequest(IDigest digest) {
		// Builds a request without a nonce, so getNonce returns null.
		this(digest, null);
	}

	public PlainTimestampRequest(IDigest digest, BigInteger nonce) {
		super();
		this.digest = digest;
		this.nonce = nonce;
	}

	@Override
	public IDigest getDigest() {
		return digest;
	}

	@Override
	public byte[] getEncoded() throws IOException {
		// Returns null, without throwing, when no digest was given.
		return digest == null ? null : digest.getBytes();
	}

	@Override
	public BigInteger getNonce() {
		return nonce;
	}

}
