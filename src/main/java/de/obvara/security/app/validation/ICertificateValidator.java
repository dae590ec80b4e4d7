/*
 * Validates a single certificate under the given parameters and returns its validation state.
 */
package de.obvara.security.app.validation;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.validation.IVSCertificate;

/**
 * Validates a single certificate.
 */
public interface ICertificateValidator {

	public IVSCertificate validate(IX509Certificate certificate,
			IValidationParameters validationParameters);

}
