/*
 * Wraps a signature container validator: the wrapped validator checks the container against the
 * given digest and the registered reviewers may then replace the resulting state.
 */
package de.obvara.security.app.validation.common;

import de.obvara.security.app.validation.IReviewer;
import de.obvara.security.app.validation.ISignatureContainerValidator;
import de.obvara.security.app.validation.IValidationParameters;
import de.obvara.security.signature.ISignatureContainer;
import de.obvara.security.validation.IVSSignatureContainer;
import de.obvara.tools.digest.IDigest;

public class DecoratedSignatureContainerValidator
		extends
		DecoratedValidator<ISignatureContainer, IVSSignatureContainer, ISignatureContainerValidator, IReviewer<ISignatureContainer, IVSSignatureContainer>>
		implements ISignatureContainerValidator {

	public DecoratedSignatureContainerValidator(
			ISignatureContainerValidator basicValidator) {
		super(basicValidator);
	}

	@Override
	public IVSSignatureContainer validate(ISignatureContainer signatureContainer,
			IDigest digest, IValidationParameters parameters) {
		// The digest is used only by the wrapped validator; reviewers get just the container, the
		// state and the parameters.
		IVSSignatureContainer signatureState = getBasicValidator().validate(
				signatureContainer, digest, parameters);
		return review(signatureContainer, signatureState, parameters);
	}

}
