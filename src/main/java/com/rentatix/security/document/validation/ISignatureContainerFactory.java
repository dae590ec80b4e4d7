package com.rentatix.security.document.validation;

import de.obvara.document.model.IDocument;
import de.obvara.security.signature.ISignatureContainer;
import de.obvara.tools.functor.IArgs;

/**
 * Finds the signature container of a document of one document kind.
 */
public interface ISignatureContainerFactory {

	/**
	 * @return the container or <code>null</code> if the document has none
	 */
	public ISignatureContainer createSignatureContainer(IDocument document, IArgs args);
}
