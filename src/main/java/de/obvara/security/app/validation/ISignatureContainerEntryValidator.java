/*
 * S is the entry type being validated and T is the state returned.
 * ISignatureEntryValidator.isSigning builds on validate, using default parameters.
 */
package de.obvara.security.app.validation;

import de.obvara.security.signature.ISignatureContainerEntry;
import de.obvara.security.validation.IVSSignatureContainerEntry;
import de.obvara.tools.digest.IDigest;

/**
 * Validates an entry of a signature container.
 */
public interface ISignatureContainerEntryValidator<S extends ISignatureContainerEntry, T extends IVSSignatureContainerEntry> {

	public T validate(S entry, IDigest digest, IValidationParameters parameters);

}
