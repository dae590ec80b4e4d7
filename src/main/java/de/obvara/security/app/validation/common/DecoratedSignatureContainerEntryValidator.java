/*
 * Wraps a signature container entry validator so that its result passes through the registered
 * reviewers. The entry, digest and parameters go unchanged to the wrapped validator, and the same
 * entry and parameters are handed to every reviewer together with the current state.
 */
package de.obvara.security.app.validation.common;

import de.obvara.security.app.validation.IReviewer;
import de.obvara.security.app.validation.ISignatureContainerEntryValidator;
import de.obvara.security.app.validation.IValidationParameters;
import de.obvara.security.signature.ISignatureContainerEntry;
import de.obvara.security.validation.IVSSignatureContainerEntry;
import de.obvara.tools.digest.IDigest;

public class DecoratedSignatureContainerEntryValidator
		extends
		DecoratedValidator<ISignatureContainerEntry, IVSSignatureContainerEntry, ISignatureContainerEntryValidator, IReviewer<ISignatureContainerEntry, IVSSignatureContainerEntry>>
		implements ISignatureContainerEntryValidator {

	public DecoratedSignatureContainerEntryValidator(
			ISignatureContainerEntryValidator basicValidator) {
		super(basicValidator);
	}

	@Override
	public IVSSignatureContainerEntry validate(ISignatureContainerEntry signatureEntry,
			IDigest digest, IValidationParameters parameters) {
		// Each reviewer receives the state returned by the one before, beginning with this basic
		// result.
		IVSSignatureContainerEntry signatureState = getBasicValidator().validate(
				signatureEntry, digest, parameters);
		return review(signatureEntry, signatureState, parameters);
	}

}
