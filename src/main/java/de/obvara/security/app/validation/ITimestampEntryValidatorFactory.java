package de.obvara.security.app.validation;

import de.obvara.security.signature.ITimestampEntry;
import de.obvara.security.validation.IVSTimestampEntry;

/**
 * Creates the validator for a timestamp entry.
 */
public interface ITimestampEntryValidatorFactory extends
		ISignatureContainerEntryValidatorFactory<ITimestampEntry, IVSTimestampEntry> {

}
