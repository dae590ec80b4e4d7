/*
 * Wraps a certificate validator: the wrapped validator produces the certificate state and the
 * reviewers registered on this decorator then adjust it in turn.
 */
package de.obvara.security.app.validation.common;

import de.obvara.security.app.validation.ICertificateValidator;
import de.obvara.security.app.validation.IReviewer;
import de.obvara.security.app.validation.IValidationParameters;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.validation.IVSCertificate;

public class DecoratedCertificateValidator
		extends
		DecoratedValidator<IX509Certificate, IVSCertificate, ICertificateValidator, IReviewer<IX509Certificate, IVSCertificate>>
		implements ICertificateValidator {

	public DecoratedCertificateValidator(
			ICertificateValidator basicValidator) {
		super(basicValidator);
	}

	@Override
	public IVSCertificate validate(IX509Certificate certificate,
			IValidationParameters parameters) {
		// The basic result is always computed first; reviewers only see and can replace it, so
		// they cannot prevent the underlying validation.
		IVSCertificate certificateState = getBasicValidator().validate(
				certificate, parameters);
		return review(certificate, certificateState, parameters);
	}

}
