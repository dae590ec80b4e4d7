package de.obvara.security.validation;

import java.util.Date;
import java.util.List;

/**
 * The state of a signature entry validation.
 */
public interface IVSSignatureEntry extends IVSSignatureContainerEntry {

	public List<IVSCertificate> getAttributeCertificateStates();

	public IVSCertificate getCertificateState();

	public IVSQualification getQualificationState();

	/**
	 * @return The time the signature is validated for (e.g. a trusted signing time).
	 */
	public Date getReferenceDate();

	public IVSSignature getSignatureState();

	public List<IVSTimestamp> getTimestampStates();

}
