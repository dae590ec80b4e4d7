/*
 * Attaches an AdES-LTV verdict to the validation state of a signature container entry. The review
 * runs an AdESLTVValidator over the validation entry, which other reviewers have already filled
 * with certificate and revocation states, and records the result on that same entry as an
 * IVSAdESLTV aspect. The validator is either passed in or created on first use.
 */
package de.obvara.security.app.validation.commonpki.ades;

import de.obvara.security.app.validation.IReviewer;
import de.obvara.security.app.validation.IValidationParameters;
import de.obvara.security.signature.ISignatureContainerEntry;
import de.obvara.security.standard.validation.ValidationAspect;
import de.obvara.security.standard.validation.ValidationState;
import de.obvara.security.validation.IVSAdESLTV;
import de.obvara.security.validation.IVSSignatureContainerEntry;
import de.obvara.tools.message.IMessageBundle;

/**
 * Review for AdES-LTV-profile for a Signature(Container)Entry. This reviewer
 * depends on other reviewers having already built the validation results in the
 * validationEntry.
 * 
 * 
 */
public class AdESLTVSignatureContainerEntryReviewer implements
		IReviewer<ISignatureContainerEntry, IVSSignatureContainerEntry> {

	static private final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * May be null after the no-argument constructor; read it through getValidator so that a
	 * default instance is created.
	 */
	private AdESLTVValidator validator;

	public AdESLTVSignatureContainerEntryReviewer() {
		super();
	}

	public AdESLTVSignatureContainerEntryReviewer(AdESLTVValidator validator) {
		super();
		this.validator = validator;
	}

	/**
	 * Creates an AdESLTVValidator with severity 0 the first time it is needed and reuses it
	 * afterwards.
	 */
	public AdESLTVValidator getValidator() {
		if (validator == null) {
			validator = new AdESLTVValidator();
		}
		return validator;
	}

	/**
	 * A null entry or validation entry ends the review at once and returns the validation entry
	 * unchanged, which may itself be null.
	 */
	public IVSSignatureContainerEntry review(ISignatureContainerEntry entry,
			IVSSignatureContainerEntry validationEntry,
			IValidationParameters parameters) {
		if ((entry == null) || (validationEntry == null)) {
			return validationEntry;
		}
		// The validator walks the validation entry's existing states and produces a new LTV
		// result, so it has to run after the reviewers that build those states.
		IVSAdESLTV esltv = getValidator().validate(validationEntry, parameters);
		((ValidationState) validationEntry).addAspect(ValidationAspect.with(
				IVSAdESLTV.class, esltv));
		// Returns the same object that was passed in, now carrying the LTV aspect.
		return validationEntry;
	}
}
