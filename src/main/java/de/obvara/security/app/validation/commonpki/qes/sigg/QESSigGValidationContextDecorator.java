/*
 * Adds the SigG reviewers to a validation context when the arguments select the QES_SigG profile,
 * and returns the context unchanged for any other profile. The certificate, signature-entry and
 * timestamp validators of the given context are each wrapped in a decorated validator. Each
 * wrapper gets one matching SigG reviewer built with a single severity read from the arguments.
 * The wrappers are installed on a proxy around the original context, and that proxy is returned in
 * place of it.
 */
package de.obvara.security.app.validation.commonpki.qes.sigg;

import de.obvara.security.app.validation.CommonValidationContextDecorator;
import de.obvara.security.app.validation.IValidationContext;
import de.obvara.security.app.validation.common.DecoratedCertificateValidator;
import de.obvara.security.app.validation.common.DecoratedSignatureEntryValidator;
import de.obvara.security.app.validation.common.DecoratedTimestampValidator;
import de.obvara.security.app.validation.commonpki.ValidationContextProxy;
import de.obvara.security.app.validation.commonpki.qes.CommonPKIProfile;
import de.obvara.security.app.validation.commonpki.qes.QualificationSeverity;
import de.obvara.tools.functor.IArgs;

/**
 * An implementation of <code>IValidationContextDecorator</code> that adds
 * reviewers to check the QES and SigG validity in validation process.
 * 
 */
public class QESSigGValidationContextDecorator extends
		CommonValidationContextDecorator {

	protected IValidationContext basicDecorate(IValidationContext context,
			IArgs args) {
		// The severity is read once and passed to all three reviewers, so they always judge with
		// the same severity.
		QualificationSeverity defaultSeverity = QualificationSeverity.get(args,
				null);
		int severity = defaultSeverity.getValue();

		ValidationContextProxy proxy = new ValidationContextProxy(context);

		// Each decorated validator wraps the validator taken from the original context, not from
		// the proxy, so the original validation still runs beneath the added reviewer.
		DecoratedCertificateValidator decoratedCertificateValidator = new DecoratedCertificateValidator(
				context.getCertificateValidator());
		decoratedCertificateValidator
				.addReviewer(new QESSigGCertificateReviewer(severity));
		proxy.setCertificateValidator(decoratedCertificateValidator);

		DecoratedSignatureEntryValidator decoratedSignatureEntryValidator = new DecoratedSignatureEntryValidator(
				context.getSignatureEntryValidator());
		decoratedSignatureEntryValidator
				.addReviewer(new QESSigGSignatureEntryReviewer(severity));
		proxy.setSignatureEntryValidator(decoratedSignatureEntryValidator);

		DecoratedTimestampValidator decoratedTimestampValidator = new DecoratedTimestampValidator(
				context.getTimestampValidator());
		decoratedTimestampValidator
				.addReviewer(new QESSigGTimestampReviewer(severity));
		proxy.setTimestampValidator(decoratedTimestampValidator);
		return proxy;
	}

	@Override
	public IValidationContext decorate(IValidationContext context, IArgs args) {
		CommonPKIProfile type = CommonPKIProfile.get(args);
		// Only the QES_SigG profile triggers decoration; any other result from
		// CommonPKIProfile.get returns the given context as is.
		if (type == CommonPKIProfile.QES_SigG) {
			return basicDecorate(context, args);
		}
		return context;
	}
}
