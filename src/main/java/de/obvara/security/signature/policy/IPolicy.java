package de.obvara.security.signature.policy;

import java.io.IOException;

/**
 * A signature policy document.
 */
public interface IPolicy {

	/**
	 * The document bytes, in the encoding getEncoding names.
	 */
	public byte[] getEncoded() throws IOException;

	/**
	 * @return The encoding of the document (e.g. "DER", "XML").
	 */
	public String getEncoding();

}
