package com.rentatix.security.document.signing;

import de.obvara.document.model.IDocument;
import de.obvara.security.app.signature.ISigner;

/**
 * Signs one document; the result of the run is the {@link de.obvara.security.signature.ISignatureContainer}
 * holding the new signature.
 */
public interface IDocumentSigner {

	/**
	 * The signer creating the signature value (device, keystore, remote service).
	 */
	public ISigner getDigestSigner();

	/**
	 * The document this signer was created for.
	 */
	public IDocument getDocument();
}
