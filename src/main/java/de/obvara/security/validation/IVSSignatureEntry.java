package de.obvara.security.validation;

import de.obvara.security.signature.ISignatureEntry;

import java.util.Date;
import java.util.List;

/**
 * The state of a signature entry validation.
 */
public interface IVSSignatureEntry extends IVSSignatureContainerEntry {

	/**
	 * States of the attribute certificates, separate from the signer certificate state.
	 */
	public List<IVSCertificate> getAttributeCertificateStates();

	public IVSCertificate getCertificateState();

	/**
	 * @return The signature entry validated.
	 */
	@Override
	public ISignatureEntry getEntry();

	/**
	 * The qualification review state of this signature.
	 */
	public IVSQualification getQualificationState();

	/**
	 * @return The time the signature is validated for (e.g. a trusted signing time).
	 */
	public Date getReferenceDate();

	public IVSSignature getSignatureState();

	public List<IVSTimestamp> getTimestampStates();


	/**
	 * Where the creation date comes from ("timestamp" or "signature"), or null without a date.
	 */
	public String getCreationDateSource();
}
