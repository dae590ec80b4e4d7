/*
 * Gives unknown signature entries a state with code 2. When the entry is an UnknownSignatureEntry
 * whose container holds an exception, a signature state without a digest is attached and
 * invalidated with that exception's message.
 */
package de.obvara.security.app.validation;

import de.obvara.security.signature.ISignatureEntry;
import de.obvara.security.signature.UnknownSignatureEntry;
import de.obvara.security.standard.validation.VSSignature;
import de.obvara.security.standard.validation.VSSignatureEntry;
import de.obvara.security.validation.IVSSignatureEntry;
import de.obvara.tools.digest.IDigest;

/**
 * A {@link ISignatureEntryValidator} for unknown signature entries.
 * 
 */
public class UnknownSignatureEntryValidator implements ISignatureEntryValidator {
	@Override
	public IVSSignatureEntry validate(ISignatureEntry entry, IDigest digest,
			IValidationParameters parameters) {
		Exception t = null;
		if (entry instanceof UnknownSignatureEntry) {
			t = ((UnknownSignatureEntry) entry).getContainer().getException();
		}
		VSSignatureEntry result = new VSSignatureEntry(entry,
				2);
		if (t != null) {
			// The cast makes the null argument select the VSSignature constructor that takes an
			// IDigest.
			VSSignature signature = new VSSignature((IDigest) null);
			signature.invalidate(t.getMessage());
			result.setSignatureState(signature);
		}
		return result;
	}
}
