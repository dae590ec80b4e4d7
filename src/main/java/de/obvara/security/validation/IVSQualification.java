package de.obvara.security.validation;

import de.obvara.security.app.validation.commonpki.qes.CommonPKIProfile;

/**
 * The state of the qualification review (e.g. a qualified signature).
 */
public interface IVSQualification extends IValidationState {

	/**
	 * @return The profile (policy) the qualification was reviewed against.
	 */
	public CommonPKIProfile getValidityPolicyID();

	/**
	 * @return The qualified certificate information.
	 */
	public IQCInfo getQcInfo();

}
