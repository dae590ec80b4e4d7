package de.obvara.tools.digest;

import java.io.IOException;
import java.io.InputStream;

/**
 * Computes digests of one algorithm, at once or in parts.
 */
public interface IDigester {

	/** The digest of <code>data</code>; data passed in before is discarded. */
	IDigest digest(byte[] data);

	/** The digest of everything passed in since the last reset; resets the digester. */
	IDigest digestFinal();

	/** Passes the remaining bytes of <code>in</code> in. */
	void digestUpdate(InputStream in) throws IOException;

	/** The canonical algorithm name, e.g. "SHA256". */
	String getAlgorithmName();

	/** The length of a digest value in bytes. */
	int getDigestLength();

	/** Discards the data passed in so far. */
	void reset();
}
