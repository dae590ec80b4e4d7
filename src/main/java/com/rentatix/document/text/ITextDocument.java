package com.rentatix.document.text;

import de.obvara.document.model.IDocument;

/**
 * A plain text document.
 */
public interface ITextDocument<T extends Text> extends IDocument<T> {

	/**
	 * The document's text (the same as its implementation).
	 */
	public T getText();

}
