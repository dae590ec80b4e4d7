package de.obvara.security.validation;

import java.util.Date;

/**
 * The state of a single revocation request.
 */
public interface IVSRevocationRequest extends IValidationState {

	/**
	 * @return The state of the certificate whose revocation was asked.
	 */
	public IVSCertificate getCertificateState();

	/**
	 * @return Where the answer came from.
	 */
	public IOrigin getOrigin();

	/**
	 * The outcome of this request as text.
	 */
	public String getResult();

	/**
	 * @return The revocation date if the certificate is revoked.
	 */
	public Date getRevocationDate();

	/**
	 * @return The CRLReason code if the certificate is revoked.
	 */
	public int getRevocationReason();

	/**
	 * @return The state of the signature of the answer (CRL, OCSP response).
	 */
	public IVSSignature getSignatureState();

	/**
	 * The address this request was made to; getOrigin tells where the answer came from.
	 */
	public String getUrl();

	/**
	 * @return <code>true</code> if the answer states the certificate is not revoked.
	 */
	public boolean hasPositiveStatement();

}
