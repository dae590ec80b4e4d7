package com.rentatix.document.html;

import de.obvara.document.common.CommonDocument;
import de.obvara.document.model.IDocumentType;
import de.obvara.tools.locator.ILocator;

/**
 * An HTML document; its implementation is the HTML source text.
 */
public class HTMLDocument extends CommonDocument<String> {

	public HTMLDocument(IDocumentType type, ILocator locator, String html) {
		super(type, locator, html);
	}

	/**
	 * Replacing the text counts as an edit, so the document is marked changed.
	 */
	public void setHTML(String html) {
		setImpl(html);
		setChanged(true);
	}
}
