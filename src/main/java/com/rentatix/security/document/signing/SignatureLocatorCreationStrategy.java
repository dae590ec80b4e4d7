package com.rentatix.security.document.signing;

import de.obvara.document.model.IDocument;
import de.obvara.tools.locator.ILocator;

import java.io.IOException;

/**
 * Decides where the signature of a document is written.
 */
public abstract class SignatureLocatorCreationStrategy {

	/**
	 * The locator receiving the signature of <code>document</code>; <code>destination</code> is
	 * the one the user asked for (may be <code>null</code>).
	 */
	public abstract ILocator createLocator(IDocument document, ILocator destination) throws IOException;
}
