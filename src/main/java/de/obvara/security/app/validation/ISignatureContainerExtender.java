package de.obvara.security.app.validation;

import java.io.IOException;
import java.security.GeneralSecurityException;

import de.obvara.security.validation.IVSSignatureContainer;

/**
 * Extends a validated signature container (e.g. adds validation data).
 */
public interface ISignatureContainerExtender {

	/**
	 * Works on a container state that has already been validated, and may fail on I/O or
	 * cryptography.
	 */
	public void extend(IVSSignatureContainer signatureContainerState) throws GeneralSecurityException, IOException;

}
