package de.obvara.security.app.validation;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.standard.validation.VSCertificate;

import java.util.Set;

/**
 * Checks a certificate of a path, e.g. a critical extension. Handled critical
 * extensions are removed from <code>criticalExtensions</code>.
 */
public interface ICertificateChecker {

	/**
	 * Results go into state. The shown checkers accept a null criticalExtensions.
	 */
	public void checkCertificate(IX509Certificate certificate,
			IValidationParameters parameters, Set<String> criticalExtensions,
			VSCertificate state);

}
