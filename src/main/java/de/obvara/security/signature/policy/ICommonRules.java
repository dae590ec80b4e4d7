package de.obvara.security.signature.policy;

/**
 * The rules of a signature policy common to all commitment types.
 */
public interface ICommonRules extends IExtensionSupport {

	/**
	 * Each condition getter may return null; ASN1CommitmentRule returns null for all five.
	 */
	public IAlgorithmConstraintSet getAlgorithmConstraintSet();

	public IAttributeTrustCondition getAttributeTrustCondition();

	public ISignerAndVerifierRules getSignerAndVerifierRules();

	public ISigningCertTrustCondition getSigningCertTrustCondition();

	public ITimestampTrustCondition getTimestampTrustCondition();

}
