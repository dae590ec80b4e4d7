package com.rentatix.security.document.signing;

import de.obvara.document.model.IDocument;
import de.obvara.tools.locator.ILocator;

import java.io.IOException;

/**
 * The signature is written into the document itself: to the destination asked for, else over the
 * document's own location.
 */
public class SameDocumentLocatorStrategy extends SignatureLocatorCreationStrategy {

	/**
	 * No numbering is done here: an existing file at the location is written over.
	 */
	@Override
	public ILocator createLocator(IDocument document, ILocator destination) throws IOException {
		// The requested destination is returned as given.
		if (destination != null) {
			return destination;
		}
		if (document.getLocator() == null) {
			throw new IOException("document has no location to save to"); //$NON-NLS-1$
		}
		return document.getLocator();
	}
}
