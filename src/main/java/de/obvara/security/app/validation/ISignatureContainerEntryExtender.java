package de.obvara.security.app.validation;

import java.io.IOException;
import java.security.GeneralSecurityException;

import de.obvara.security.validation.IVSSignatureContainerEntry;

/**
 * Extends a validated signature container entry (e.g. adds validation data).
 */
public interface ISignatureContainerEntryExtender {

	/**
	 * Works on an entry state that has already been validated, and may fail on I/O or
	 * cryptography.
	 */
	public void extend(IVSSignatureContainerEntry entryState) throws GeneralSecurityException, IOException;

}
