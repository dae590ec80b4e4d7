/*
 * Validates a whole certificate path and returns its validation state, with the parameters
 * controlling how the check is made.
 */
package de.obvara.security.app.validation;

import de.obvara.security.certificate.IX509CertificatePath;
import de.obvara.security.validation.IVSCertificatePath;

/**
 * Validates a certificate path.
 */
public interface ICertificatePathValidator {

	public IVSCertificatePath validateCertificatePath(
			IX509CertificatePath certificatePath,
			IValidationParameters validationParameters);

}
