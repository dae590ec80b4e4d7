/*
 * Produces a result for container entries that no other validator handles, with state code 2 and
 * the entry wrapped in a default validation target. If the entry is an UnknownSignatureEntry whose
 * container recorded an exception, the result is also invalidated with that exception's message.
 */
package de.obvara.security.app.validation;

import de.obvara.security.signature.ISignatureContainerEntry;
import de.obvara.security.signature.UnknownSignatureEntry;
import de.obvara.security.standard.validation.DefaultValidationTarget;
import de.obvara.security.standard.validation.VSSignatureContainerEntry;
import de.obvara.security.validation.IVSSignatureContainerEntry;
import de.obvara.tools.digest.IDigest;

/**
 * A {@link ISignatureContainerEntryValidator} for unknown signature entries.
 * 
 */
public class UnknownSignatureContainerEntryValidator
		implements
			ISignatureContainerEntryValidator<ISignatureContainerEntry, IVSSignatureContainerEntry> {

	@Override
	public IVSSignatureContainerEntry validate(ISignatureContainerEntry entry,
			IDigest digest, IValidationParameters parameters) {
		Exception e = null;
		// Other entry types have no container exception to report, so they get the plain result.
		if (entry instanceof UnknownSignatureEntry) {
			e = ((UnknownSignatureEntry) entry).getContainer().getException();
		}
		VSSignatureContainerEntry result = new VSSignatureContainerEntry(new DefaultValidationTarget(
				entry), 2);
		if (e != null) {
			result.invalidate(e.getMessage());
		}
		return result;
	}
}
