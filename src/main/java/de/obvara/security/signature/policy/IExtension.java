package de.obvara.security.signature.policy;

/**
 * An extension of a signature policy.
 */
public interface IExtension {

	public String getOID();

	/**
	 * The raw extension value bytes, not interpreted by this interface.
	 */
	public byte[] getValue();

}
