/*
 * Validation target for a file that carries a signature container, reachable through
 * getSignatureLocator. sign takes an ISigner, and verify returns the IVSFileSignature result for
 * the given parameters. getSignature and sign can fail with IOException.
 */
package de.obvara.directorysigner.validation;

import de.obvara.security.app.signature.ISigner;
import de.obvara.security.app.validation.IValidationParameters;
import de.obvara.security.signature.ISignatureContainer;
import de.obvara.security.validation.IValidationTarget;
import de.obvara.tools.locator.ILocator;

import java.io.File;
import java.io.IOException;

/**
 * The abstraction of a generic file system artifact containing directory signer
 * specific metadata.
 */
public interface IVTSignedFile extends IValidationTarget {

	public File getFile();

	public ISignatureContainer getSignature() throws IOException;

	public ILocator getSignatureLocator();

	public void sign(ISigner signer) throws IOException;

	public IVSFileSignature verify(IValidationParameters parameters);
}
