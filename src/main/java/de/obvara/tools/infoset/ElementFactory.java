/*
 * A single shared instance, returned by get(), creates empty dom4j documents and elements wrapped
 * in the infoset adapters.
 */
package de.obvara.tools.infoset;

import de.obvara.tools.dom4j.ElementElementAdapter;

import org.dom4j.DocumentHelper;

/**
 * Creates new, empty elements and documents (on dom4j).
 */
public class ElementFactory {

	private static final ElementFactory ACTIVE = new ElementFactory();

	public static ElementFactory get() {
		return ACTIVE;
	}

	public IDocument<?> createDocument() {
		return new Dom4jDocument(DocumentHelper.createDocument());
	}

	public IElement createElement(String name) {
		return new ElementElementAdapter(DocumentHelper.createElement(name));
	}
}
