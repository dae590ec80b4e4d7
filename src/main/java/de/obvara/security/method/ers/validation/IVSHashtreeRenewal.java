package de.obvara.security.method.ers.validation;

import de.obvara.security.validation.IValidationState;

import java.util.Date;

/**
 * The state of a hash tree (renewal) of an evidence record: its digest algorithm
 * and how long that algorithm is considered secure.
 */
public interface IVSHashtreeRenewal extends IValidationState {

	public String getDigestAlgorithm();

	public Date getRenewalDate();

	/**
	 * The date until which the digest algorithm is considered secure.
	 */
	public Date getValidityEndDate();

}
