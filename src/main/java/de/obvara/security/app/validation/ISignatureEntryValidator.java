package de.obvara.security.app.validation;

import de.obvara.security.signature.ISignatureEntry;
import de.obvara.security.validation.IVSSignatureEntry;

/**
 * Validates a signature entry.
 */
public interface ISignatureEntryValidator extends
		ISignatureContainerEntryValidator<ISignatureEntry, IVSSignatureEntry> {

}
