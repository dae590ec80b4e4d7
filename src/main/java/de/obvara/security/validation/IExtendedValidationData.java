package de.obvara.security.validation;

import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.crl.IX509CRL;
import de.obvara.security.ocsp.IOCSPResponse;

/**
 * Revocation material and intermediate certificates gathered while validating, kept so that they
 * can be embedded alongside the validated object.
 */
public interface IExtendedValidationData {

	/**
	 * All embedded X509 CRLs collected during the validation.
	 * 
	 * @return All embedded X509 CRLs.
	 */
	public IX509CRL[] getCRLs();

	/**
	 * All embedded X509 certificates collected during the validation.
	 * 
	 * @return All possible inbetween certificates.
	 */
	public IX509PublicKeyCertificate[] getCertificates();

	/**
	 * All embedded OCSP responses collected during the validation.
	 * 
	 * @return All embedded OCSP responses.
	 */
	public IOCSPResponse[] getOCSPResponses();

}
