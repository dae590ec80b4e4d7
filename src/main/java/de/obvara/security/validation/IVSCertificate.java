package de.obvara.security.validation;

import de.obvara.security.certificate.ITrustBase;
import de.obvara.security.certificate.IX509Certificate;

import java.util.Date;

/**
 * The validation state of a {@link IX509Certificate}.
 * 
 */
public interface IVSCertificate extends IValidationState {
	/**
	 * Each getter exposes the state of one sub-check of the certificate validation; the overall
	 * state is the one inherited from IValidationState.
	 */
	public IVSCertificatePath getCertificatePathState();

	public IVSCRL getCRLState();

	public IVSOCSP getOCSPState();

	public IVSQCState getQcState();

	/**
	 * The reference date used during validation.
	 * 
	 * @return The referenceTime.
	 */
	public Date getReferenceDate();
	
	public IVSSignature getSignatureState();

	public ITrustBase getTrustBase();
	
	public IValidationState getValidityPeriodState();
	
	public IX509Certificate getX509Certificate();
}
