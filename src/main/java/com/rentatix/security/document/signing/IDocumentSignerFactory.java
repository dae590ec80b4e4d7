package com.rentatix.security.document.signing;

import de.obvara.document.model.IDocumentType;

/**
 * A factory of {@link IDocumentSigner}s for some document types.
 */
public interface IDocumentSignerFactory {

	/**
	 * CommonDocumentSignerFactory keeps its preferences under the node named by this id.
	 */
	public String getId();

	/**
	 * <code>true</code> if the factory signs documents of <code>documentType</code>.
	 */
	public boolean supports(IDocumentType documentType);
}
