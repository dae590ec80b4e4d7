package de.obvara.directorysigner.validation;

import de.obvara.directorysigner.xmlmanifest.XMLManifest;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.locator.ILocator;

import java.io.IOException;

/**
 * The abstraction of a generic directory artifact containing directory signer
 * specific metadata.
 */
public interface IVTSignedXMLFile extends IVTSignedFile {

	public XMLManifest getManifest() throws IOException;

	public IDigest getManifestDigest() throws IOException;

	public ILocator getManifestLocator();
}
