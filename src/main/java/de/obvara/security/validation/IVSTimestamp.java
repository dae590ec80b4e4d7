package de.obvara.security.validation;

import de.obvara.security.timestamp.ITimestamp;

/**
 * A timestamp is validated by its digest, by its own signature container and by its qualification.
 */
public interface IVSTimestamp extends IValidationState {

	public IVSDigest getDigestState();

	/**
	 * The signature validation state of the timestamp token.
	 * 
	 * @return The signature container state of the timestamp.
	 */
	public IVSSignatureContainer getSignatureState();

	/**
	 * @return the timestamp
	 */
	public ITimestamp getTimestamp();

	public IVSQualification getQualificationState();

}
