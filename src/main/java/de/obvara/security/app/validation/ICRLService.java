package de.obvara.security.app.validation;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509CertificatePath;
import de.obvara.security.validation.IVSCRL;

/**
 * Checks the revocation state of a certificate through CRLs.
 */
public interface ICRLService {

	/**
	 * The path's certificates can help validate the CRL issuer, as CommonPKICRLService does.
	 */
	public IVSCRL validateCertificate(IX509Certificate certificate,
			IX509CertificatePath certificatePath,
			IValidationParameters validationParameters);

}
