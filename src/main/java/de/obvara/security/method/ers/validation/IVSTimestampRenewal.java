package de.obvara.security.method.ers.validation;

import de.obvara.security.validation.IValidationState;

import java.util.Date;

/**
 * The state of a timestamp renewal of an evidence record: the signature
 * algorithm and key size of the timestamp and how long they are considered
 * secure.
 */
public interface IVSTimestampRenewal extends IValidationState {

	/**
	 * The size in bits of the key that signed the timestamp.
	 */
	public int getKeyBitSize();

	public Date getRenewalDate();

	public String getSignatureAlgorithm();

	public Date getValidityEndDate();

}
