package de.obvara.security.app.timestamp;

import de.obvara.tools.digest.IDigest;

import java.io.IOException;

/**
 * A request for a timestamp over a digest.
 */
public interface ITimestampRequest {

	public IDigest getDigest();

	/**
	 * @return The encoded digest (DigestInfo) to be timestamped.
	 */
	public byte[] getEncoded() throws IOException;

}
