/*
 * Wraps a signature entry validator: after the wrapped validator checks the entry against the
 * digest, each registered reviewer in turn may change the resulting signature entry state.
 */
package de.obvara.security.app.validation.common;

import de.obvara.security.app.validation.IReviewer;
import de.obvara.security.app.validation.ISignatureEntryValidator;
import de.obvara.security.app.validation.IValidationParameters;
import de.obvara.security.signature.ISignatureEntry;
import de.obvara.security.validation.IVSSignatureEntry;
import de.obvara.tools.digest.IDigest;

public class DecoratedSignatureEntryValidator
		extends
		DecoratedValidator<ISignatureEntry, IVSSignatureEntry, ISignatureEntryValidator, IReviewer<ISignatureEntry, IVSSignatureEntry>>
		implements ISignatureEntryValidator {

	public DecoratedSignatureEntryValidator(ISignatureEntryValidator basicValidator) {
		super(basicValidator);
	}

	@Override
	public IVSSignatureEntry validate(ISignatureEntry signatureEntry,
			IDigest digest, IValidationParameters parameters) {
		// Whatever the last reviewer returns is the result, which may be a different object from
		// this one.
		IVSSignatureEntry signatureState = getBasicValidator().validate(
				signatureEntry, digest, parameters);
		return review(signatureEntry, signatureState, parameters);
	}

}
