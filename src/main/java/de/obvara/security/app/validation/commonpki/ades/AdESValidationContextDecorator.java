/*
 * Wraps a validation context so that signature container entries also get an AdES-LTV review. The
 * context's own entry validator is wrapped in a DecoratedSignatureContainerEntryValidator with the
 * LTV reviewer added. A ValidationContextProxy around the original context is then handed back,
 * carrying that wrapper as its entry validator.
 */
package de.obvara.security.app.validation.commonpki.ades;

import de.obvara.security.app.validation.CommonValidationContextDecorator;
import de.obvara.security.app.validation.IValidationContext;
import de.obvara.security.app.validation.common.DecoratedSignatureContainerEntryValidator;
import de.obvara.security.app.validation.common.Severity;
import de.obvara.security.app.validation.commonpki.ValidationContextProxy;
import de.obvara.tools.functor.IArgs;

/**
 * A validation context decorator for PAdES/CAdES signatures.
 * <p>
 * The decorated context additionally reviews signature container entries
 * against the AdES-LTV profile, see {@link AdESLTVValidator}.
 */
public class AdESValidationContextDecorator extends
		CommonValidationContextDecorator {

	protected IValidationContext basicDecorate(IValidationContext context,
			IArgs args) {
		// LTV findings are reported at INFO severity rather than the validator's default of 0.
		int severity = Severity.INFO.getValue();
		AdESLTVValidator ltvValidator = new AdESLTVValidator(severity);
		ValidationContextProxy dd = new ValidationContextProxy(context);
		// The existing entry validator stays the inner validator, and the LTV reviewer is added on
		// top of it.
		DecoratedSignatureContainerEntryValidator v = new DecoratedSignatureContainerEntryValidator(
				context.getSignatureContainerEntryValidator());
		v.addReviewer(new AdESLTVSignatureContainerEntryReviewer(ltvValidator));
		dd.setSignatureContainerEntryValidator(v);
		return dd;
	}

	@Override
	public IValidationContext decorate(IValidationContext context, IArgs args) {
		// A subclass that overrides basicDecorate changes what decorate returns.
		return basicDecorate(context, args);
	}

}
