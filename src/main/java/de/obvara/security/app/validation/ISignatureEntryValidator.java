package de.obvara.security.app.validation;

import de.obvara.security.signature.ISignatureEntry;
import de.obvara.security.validation.IVSSignatureEntry;
import de.obvara.tools.digest.IDigest;

/**
 * Validates a signature entry.
 */
public interface ISignatureEntryValidator extends
		ISignatureContainerEntryValidator<ISignatureEntry, IVSSignatureEntry> {

	/**
	 * Answers whether the entry signs data with this digest, validated with default parameters;
	 * any exception counts as false.
	 */
	default boolean isSigning(ISignatureEntry signatureEntry, IDigest digest) {
		try {
			// Fresh default parameters mean no caller settings apply. A null result also ends up
			// as false through the catch.
			return validate(signatureEntry, digest, new ValidationParameters()).isValid();
		} catch (Exception e) {
			return false;
		}
	}

}
