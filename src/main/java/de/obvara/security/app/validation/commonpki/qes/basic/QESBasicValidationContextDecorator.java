/*
 * Adds QES_Basic review to a validation context when the arguments select that profile. decorate
 * checks the profile and otherwise hands back the same context. basicDecorate wraps each of the
 * given context's certificate, signature-entry and timestamp validators in a decorating validator
 * carrying the matching QES_Basic reviewer. It installs all three on a proxy built from that
 * context.
 */
package de.obvara.security.app.validation.commonpki.qes.basic;

import de.obvara.security.app.validation.CommonValidationContextDecorator;
import de.obvara.security.app.validation.IValidationContext;
import de.obvara.security.app.validation.common.DecoratedCertificateValidator;
import de.obvara.security.app.validation.common.DecoratedSignatureEntryValidator;
import de.obvara.security.app.validation.common.DecoratedTimestampValidator;
import de.obvara.security.app.validation.commonpki.ValidationContextProxy;
import de.obvara.security.app.validation.commonpki.qes.CommonPKIProfile;
import de.obvara.security.app.validation.commonpki.qes.QualificationSeverity;
import de.obvara.tools.functor.IArgs;

public class QESBasicValidationContextDecorator extends
		CommonValidationContextDecorator {

	protected IValidationContext basicDecorate(
			final IValidationContext validationContext, final IArgs args) {
		// One severity, read from the arguments with null as the second argument, is shared by all
		// three reviewers so they grade findings alike.
		final int severity = QualificationSeverity.get(args, null).getValue();
		final ValidationContextProxy vcProxy = new ValidationContextProxy(
				validationContext);

		// Each decorated validator wraps the context's current validator, so the reviewer is added
		// on top of whatever that validator already checks.
		final DecoratedCertificateValidator certificateValidator = new DecoratedCertificateValidator(
				validationContext.getCertificateValidator());
		final QESBasicCertificateReviewer certificateReviewer = new QESBasicCertificateReviewer(
				severity);
		certificateValidator.addReviewer(certificateReviewer);
		vcProxy.setCertificateValidator(certificateValidator);

		final DecoratedSignatureEntryValidator signatureEntryValidator = new DecoratedSignatureEntryValidator(
				validationContext.getSignatureEntryValidator());
		final QESBasicSignatureEntryReviewer signatureEntryReviewer = new QESBasicSignatureEntryReviewer(
				severity);
		signatureEntryValidator.addReviewer(signatureEntryReviewer);
		vcProxy.setSignatureEntryValidator(signatureEntryValidator);

		final DecoratedTimestampValidator timestampValidator = new DecoratedTimestampValidator(
				validationContext.getTimestampValidator());
		final QESBasicTimestampReviewer timestampReviewer = new QESBasicTimestampReviewer(
				severity);
		timestampValidator.addReviewer(timestampReviewer);
		vcProxy.setTimestampValidator(timestampValidator);

		return vcProxy;
	}

	@Override
	public IValidationContext decorate(final IValidationContext validationContext,
			final IArgs args) {
		if (CommonPKIProfile.get(args) == CommonPKIProfile.QES_Basic) {
			return basicDecorate(validationContext, args);
		}
		// Any other profile leaves the context untouched and returns the very same instance.
		return validationContext;
	}
}
