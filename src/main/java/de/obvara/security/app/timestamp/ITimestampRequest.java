package de.obvara.security.app.timestamp;

import de.obvara.tools.digest.IDigest;

import java.io.IOException;
import java.math.BigInteger;

/**
 * A request for a timestamp over a digest.
 */
public interface ITimestampRequest {

	/**
	 * The digest behind getEncoded. PlainTimestampRequest returns a null encoding when this is
	 * null.
	 */
	public IDigest getDigest();

	/**
	 * @return The digest value to be timestamped (its algorithm told by its length).
	 */
	public byte[] getEncoded() throws IOException;

	/**
	 * @return The nonce the timestamp is to carry (that of an RFC 3161 query), null for none.
	 */
	public BigInteger getNonce();

}
