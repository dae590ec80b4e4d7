/*
 * Extends every entry of a validated signature container. For each entry it asks the shared
 * extender factory for an entry-specific extender, created with empty arguments.
 */
package de.obvara.security.app.validation;

import de.obvara.security.validation.IVSSignatureContainer;
import de.obvara.security.validation.IVSSignatureContainerEntry;
import de.obvara.tools.functor.Args;

import java.io.IOException;
import java.security.GeneralSecurityException;

/**
 * The extension step for a container simply uses the
 * {@link ISignatureContainerEntryExtender} for each of the entries.
 * 
 */
public class BasicSignatureContainerExtender implements
		ISignatureContainerExtender {

	@Override
	public void extend(IVSSignatureContainer signatureContainerState)
			throws GeneralSecurityException, IOException {
		for (IVSSignatureContainerEntry vsEntry : signatureContainerState
				.getEntryStates()) {
			// Entries for which the factory returns null are skipped. An exception from one
			// extender stops the loop, so later entries are not extended.
			ISignatureContainerEntryExtender extender = SignatureContainerEntryExtenderFactory
					.get().createExtender(vsEntry.getEntry(), Args.create());
			if (extender != null) {
				extender.extend(vsEntry);
			}
		}
	}
}
