package com.rentatix.security.document.validation;

import de.obvara.document.model.IDocument;
import de.obvara.security.signature.ISignatureContainer;
import de.obvara.security.validation.IValidationTarget;

import java.util.Iterator;

/**
 * A document seen as the carrier of signature containers (embedded signatures, detached
 * signature files).
 */
public interface ISignedDocument extends IValidationTarget {

	/**
	 * The signature containers of the document.
	 */
	public Iterator<ISignatureContainer> containerIterator();

	/**
	 * The document whose embedded signatures and detached files containerIterator yields.
	 */
	public IDocument getDocument();

	/**
	 * <code>true</code> if the document has unsaved changes (the signatures do not cover them).
	 */
	public boolean isChanged();
}
