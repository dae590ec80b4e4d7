package de.obvara.security.app.validation;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.validation.IVSCertificatePath;

/**
 * Builds (and validates) the certificate path of a certificate.
 */
public interface ICertificatePathBuilder {

	/**
	 * No checked exceptions are declared, so problems are reported in the returned state.
	 */
	public IVSCertificatePath buildCertificatePath(IX509Certificate certificate,
			IValidationParameters validationParameters);

}
