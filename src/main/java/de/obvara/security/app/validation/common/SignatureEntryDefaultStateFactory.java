/*
 * Builds the starting state for a signature entry before any checks run. It is an entry state
 * holding a signature state with no digest and a single newly created digest state.
 */
package de.obvara.security.app.validation.common;

import de.obvara.security.app.validation.ISignatureContainerEntryDefaultStateFactory;
import de.obvara.security.signature.ISignatureContainerEntry;
import de.obvara.security.signature.ISignatureEntry;
import de.obvara.security.standard.validation.VSDigest;
import de.obvara.security.standard.validation.VSSignature;
import de.obvara.security.standard.validation.VSSignatureEntry;
import de.obvara.security.validation.IVSSignatureContainerEntry;
import de.obvara.tools.digest.IDigest;

/**
 * A factory to create the start state for a {@link ISignatureEntry}.
 * 
 * 
 */
public class SignatureEntryDefaultStateFactory implements
		ISignatureContainerEntryDefaultStateFactory {

	@Override
	public IVSSignatureContainerEntry createDefaultState(ISignatureContainerEntry entry) {
		// The entry must be an ISignatureEntry; any other entry type fails this cast with a
		// ClassCastException.
		VSSignatureEntry entryState = new VSSignatureEntry((ISignatureEntry) entry);
		VSSignature signatureState = new VSSignature((IDigest)null);
		VSDigest digestState = new VSDigest();
		signatureState.addDigestState(digestState);
		entryState.setSignatureState(signatureState);
		return entryState;
	}
}
