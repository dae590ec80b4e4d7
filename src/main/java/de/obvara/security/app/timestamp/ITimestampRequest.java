package de.obvara.security.app.timestamp;

import de.obvara.tools.digest.IDigest;

import java.io.IOException;

/**
 * A request for a timestamp over a digest.
 */
public interface ITimestampRequest {

	public IDigest getDigest();

	/**
	 * @return The digest value to be timestamped (its algorithm told by its length).
	 */
	public byte[] getEncoded() throws IOException;

}
