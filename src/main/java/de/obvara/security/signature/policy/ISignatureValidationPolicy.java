package de.obvara.security.signature.policy;

import java.util.Date;

/**
 * The rules of a signature policy for validating signatures.
 */
public interface ISignatureValidationPolicy extends IExtensionSupport {

	/**
	 * Rules per commitment type; the common rules below apply to all types.
	 */
	public ICommitmentRule[] getCommitmentRules();

	public ICommonRules getCommonRules();

	public Date getNotAfter();

	public Date getNotBefore();

}
