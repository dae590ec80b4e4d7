package com.rentatix.security.document.signing;

import de.obvara.document.model.IDocument;
import de.obvara.security.app.signature.ISigner;
import de.obvara.security.signature.ISignatureContainer;

/**
 * A running session signing several documents with one digest signer (one PIN entry, one
 * connection to the device or service).
 */
public interface IDocumentSignerSession {

	/**
	 * Null before the session has run and after it is stopped.
	 */
	public ISigner getSigner();

	/**
	 * Sign <code>document</code> with the session's signer and settings.
	 */
	public ISignatureContainer sign(IDocument document) throws DocumentSignerException;

	/**
	 * End the session and release the signer.
	 */
	public void stop();
}
