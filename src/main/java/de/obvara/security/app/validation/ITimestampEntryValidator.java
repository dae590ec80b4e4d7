package de.obvara.security.app.validation;

import de.obvara.security.signature.ITimestampEntry;
import de.obvara.security.validation.IVSTimestampEntry;

/**
 * Validates a timestamp entry.
 */
public interface ITimestampEntryValidator extends
		ISignatureContainerEntryValidator<ITimestampEntry, IVSTimestampEntry> {

}
