/*
 * Holds one document reference, fixed at construction and exposed through a getter.
 */
package com.rentatix.api.http;

import de.obvara.document.model.IDocument;

public class ServletEventTarget {

	private final IDocument document;

	public ServletEventTarget(IDocument document) {
		this.document = document;
	}

	public IDocument getDocument() {
		return document;
	}

}
