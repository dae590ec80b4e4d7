package de.obvara.security.app.timestamp;

import de.obvara.tools.digest.IDigest;

import java.io.IOException;
import java.math.BigInteger;

/**
 * An {@link ITimestampRequest} for a given digest.
 */
public class PlainTimestampRequest implements ITimestampRequest {

	private final IDigest digest;

	public PlainTimestampRequest(IDigest digest) {
		super();
		this.digest = digest;
	}

	@Override
	public IDigest getDigest() {
		return digest;
	}

	@Override
	public byte[] getEncoded() throws IOException {
		return digest == null ? null : digest.getBytes();
	}

	@Override
	public BigInteger getNonce() {
		return null;
	}

}
