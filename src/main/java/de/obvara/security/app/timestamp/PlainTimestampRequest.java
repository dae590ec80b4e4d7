package de.obvara.security.app.timestamp;

import de.obvara.tools.digest.IDigest;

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
	public byte[] getEncoded() {
		return digest == null ? null : digest.getEncoded();
	}

}
