/*
 * Validates a signature container entry by asking SignatureContainerEntryValidatorFactory for a
 * validator suited to that entry and delegating to it.
 */
package de.obvara.security.app.validation.common;

import de.obvara.security.app.validation.CommonSignatureContainerEntryValidator;
import de.obvara.security.app.validation.ISignatureContainerEntryValidator;
import de.obvara.security.app.validation.IValidationParameters;
import de.obvara.security.app.validation.SignatureContainerEntryValidatorFactory;
import de.obvara.security.signature.ISignatureContainerEntry;
import de.obvara.security.validation.IVSSignatureContainerEntry;
import de.obvara.tools.digest.IDigest;

public class DefaultSignatureContainerEntryValidator extends
		CommonSignatureContainerEntryValidator {

	@Override
	public IVSSignatureContainerEntry validate(ISignatureContainerEntry signatureEntry,
			IDigest digest, IValidationParameters parameters) {
		// A new validator is looked up for each entry, built with this validator's own arguments,
		// so different entry kinds can get different validators.
		ISignatureContainerEntryValidator signatureValidator = SignatureContainerEntryValidatorFactory
				.get().createValidator(signatureEntry, getArgs());
		return signatureValidator.validate(signatureEntry, digest, parameters);
	}

}
