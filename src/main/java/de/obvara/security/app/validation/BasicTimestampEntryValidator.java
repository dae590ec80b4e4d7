/*
 * Validates a timestamp entry by handing its timestamp to the timestamp validator of the current
 * ValidationContext. The result is wrapped in a VSTimestampEntry.
 */
package de.obvara.security.app.validation;

import de.obvara.security.app.validation.common.ValidationContext;
import de.obvara.security.signature.ITimestampEntry;
import de.obvara.security.standard.validation.VSTimestampEntry;
import de.obvara.security.validation.IVSTimestamp;
import de.obvara.security.validation.IVSTimestampEntry;
import de.obvara.tools.digest.IDigest;

/**
 * Creates an {@link IVSTimestampEntry} holding an {@link IVSTimestamp} for
 * properly representing the timestamp state.
 * 
 */
public class BasicTimestampEntryValidator implements ITimestampEntryValidator {

	@Override
	public IVSTimestampEntry validate(ITimestampEntry entry, IDigest digest,
			IValidationParameters validationParameters) {
		// The digest and parameters are passed through unchanged, so the timestamp is checked
		// against the same data the caller supplied.
		IVSTimestamp timestamp = ValidationContext.get().getTimestampValidator()
				.validate(entry.getTimestamp(), digest, validationParameters);

		VSTimestampEntry vsEntry = new VSTimestampEntry(entry);
		// The returned entry state carries the timestamp state computed above.
		vsEntry.setTimestampState(timestamp);

		return vsEntry;
	}
}
