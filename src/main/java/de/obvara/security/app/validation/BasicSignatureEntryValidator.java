/*
 * Adds a yes-or-no check on top of full signature entry validation.
 */
package de.obvara.security.app.validation;

import de.obvara.security.signature.ISignatureEntry;
import de.obvara.security.validation.IVSSignatureEntry;
import de.obvara.tools.digest.IDigest;

public abstract class BasicSignatureEntryValidator implements
		ISignatureEntryValidator {


	/**
	 * Validates with default parameters. Any exception counts as not signing instead of
	 * propagating.
	 */
	public boolean isSigning(ISignatureEntry signatureEntry, IDigest digest) {
		try {
			IVSSignatureEntry vsEntry = validate(signatureEntry, digest,
					new ValidationParameters());
			return vsEntry.isValid();
		} catch (Exception e) {
			return false;
		}
	}

}
