/*
 * Validates a signature entry by delegating to a validator chosen for that entry by
 * SignatureEntryValidatorFactory.
 */
package de.obvara.security.app.validation.common;

import de.obvara.security.app.validation.ISignatureEntryValidator;
import de.obvara.security.app.validation.IValidationParameters;
import de.obvara.security.app.validation.SignatureEntryValidatorFactory;
import de.obvara.security.signature.ISignatureEntry;
import de.obvara.security.validation.IVSSignatureEntry;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.functor.Args;

public class DefaultSignatureEntryValidator implements ISignatureEntryValidator {

	@Override
	public IVSSignatureEntry validate(ISignatureEntry signatureEntry, IDigest digest,
			IValidationParameters parameters) {
		// Each call builds a fresh empty argument set, so no arguments reach the chosen validator
		// from elsewhere.
		ISignatureEntryValidator signatureValidator = SignatureEntryValidatorFactory
				.get().createValidator(signatureEntry, Args.create());
		return signatureValidator.validate(signatureEntry, digest, parameters);
	}

}
