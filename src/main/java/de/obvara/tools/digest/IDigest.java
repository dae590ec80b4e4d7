package de.obvara.tools.digest;

import java.io.IOException;

/**
 * A digest value together with the name of its algorithm.
 */
public interface IDigest {

	/** The canonical algorithm name, e.g. "SHA256". */
	String getAlgorithmName();

	/** The digest value. */
	byte[] getBytes();

	/** The DER encoded DigestInfo (algorithm identifier and value). */
	byte[] getEncoded() throws IOException;
}
