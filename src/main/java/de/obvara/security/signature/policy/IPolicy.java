package de.obvara.security.signature.policy;

/**
 * A signature policy document.
 */
public interface IPolicy {

	public byte[] getEncoded();

	/**
	 * @return The encoding of the document (e.g. "DER", "XML").
	 */
	public String getEncoding();

}
