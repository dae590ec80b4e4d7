/*
 * Fills the basicValidate step of ExtendedSignatureContainerValidator by delegating to a validator
 * chosen per container by SignatureContainerValidatorFactory.
 */
package de.obvara.security.app.validation.common;

import de.obvara.security.app.validation.ISignatureContainerValidator;
import de.obvara.security.app.validation.IValidationParameters;
import de.obvara.security.app.validation.SignatureContainerValidatorFactory;
import de.obvara.security.signature.ISignatureContainer;
import de.obvara.security.validation.IVSSignatureContainer;
import de.obvara.tools.digest.IDigest;

public class DefaultSignatureContainerValidator extends
		ExtendedSignatureContainerValidator {

	@Override
	protected IVSSignatureContainer basicValidate(
			ISignatureContainer container, IDigest digest,
			IValidationParameters parameters) {
		// The lookup happens on every call and passes this validator's arguments to the factory.
		ISignatureContainerValidator signatureValidator = SignatureContainerValidatorFactory
				.get().createValidator(container, getArgs());
		return signatureValidator.validate(container, digest, parameters);
	}

}
