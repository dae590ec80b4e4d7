package de.obvara.security.signature.policy;

/**
 * A part of a signature policy that may carry extensions.
 */
public interface IExtensionSupport {

	/**
	 * Returns null when nothing matches, as ASN1CommitmentRule always does.
	 */
	public IExtension getExtension(String oid);

	public IExtension[] getExtensions();

}
