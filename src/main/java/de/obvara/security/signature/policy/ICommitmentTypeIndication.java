package de.obvara.security.signature.policy;

/**
 * The commitment type (proof of origin, approval ...) a signer indicates.
 */
public interface ICommitmentTypeIndication {

	public String getOID();

	/**
	 * Qualifiers refine the commitment type named by getOID.
	 */
	public IQualifier[] getQualifiers();

}
