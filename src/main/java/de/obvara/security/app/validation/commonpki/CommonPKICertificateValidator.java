/*
 * Validation delegates to the current context's path builder, then builds the certificate's result
 * from that certificate's entry in the path state. The whole path state is attached to the result
 * and merged into it, so a failure anywhere in the path lowers the certificate's result.
 */
package de.obvara.security.app.validation.commonpki;

import de.obvara.security.app.validation.ICertificateValidator;
import de.obvara.security.app.validation.IValidationParameters;
import de.obvara.security.app.validation.common.ValidationContext;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.standard.validation.VSCertificate;
import de.obvara.security.validation.IVSCertificate;
import de.obvara.security.validation.IVSCertificatePath;

/**
 * Validates a certificate by building and validating its certificate path in the
 * current validation context.
 */
public class CommonPKICertificateValidator implements ICertificateValidator {

	public CommonPKICertificateValidator() {
		super();
	}

	@Override
	public IVSCertificate validate(IX509Certificate certificate,
			IValidationParameters parameters) {
		IVSCertificatePath pathState = ValidationContext.get().getCertificatePathBuilder()
				.buildCertificatePath(certificate, parameters);
		// With no path state, or no entry for this certificate, a fresh state for the bare
		// certificate is used.
		IVSCertificate state = pathState == null ? null
				: pathState.getCertificateState(certificate);
		VSCertificate result = state == null ? new VSCertificate(certificate)
				: new VSCertificate(state);
		if (pathState != null) {
			result.setCertificatePathState(pathState);
			result.increaseState(pathState);
		}
		return result;
	}

}
