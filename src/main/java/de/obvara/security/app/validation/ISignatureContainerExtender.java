package de.obvara.security.app.validation;

import de.obvara.security.validation.IVSSignatureContainer;

/**
 * Extends a validated signature container (e.g. adds validation data).
 */
public interface ISignatureContainerExtender {

	public void extend(IVSSignatureContainer signatureContainerState);

}
