package de.obvara.security.signature.policy;

import de.obvara.tools.attribute.IAttributeSupport;
import de.obvara.tools.digest.IDigest;

/**
 * An explicit signature policy: its OID, qualifiers and the digest of the policy
 * document.
 */
public interface IPolicyId extends IPolicyReference, IAttributeSupport {

	/**
	 * Digest of the policy document that the OID identifies.
	 */
	public IDigest getDigest();

	public String getOID();

	public IQualifier[] getQualifiers();

}
