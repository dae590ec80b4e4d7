package de.obvara.security.app.validation;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509CertificatePath;
import de.obvara.security.validation.IVSOCSP;

/**
 * Checks the revocation state of a certificate through OCSP.
 */
public interface IOCSPService {

	/**
	 * The counterpart of ICRLService. The path is passed along with the certificate being checked.
	 */
	public IVSOCSP validateCertificate(IX509Certificate certificate,
			IX509CertificatePath certificatePath,
			IValidationParameters validationParameters);

}
