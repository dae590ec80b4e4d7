/*
 * Adapts a dom4j Document to IDocument. getRootElement wraps the root in a new
 * ElementElementAdapter on each call and returns null when there is no root. setRootElement copies
 * or reparses the element when it must, so dom4j never receives one owned elsewhere.
 */
package de.obvara.tools.infoset;

import de.obvara.tools.dom4j.ElementElementAdapter;

import org.dom4j.Document;
import org.dom4j.Element;

/**
 * An {@link IDocument} over a dom4j document.
 */
public class Dom4jDocument implements IDocument<Document> {

	private final Document document;

	public Dom4jDocument(Document document) {
		super();
		this.document = document;
	}

	@Override
	public String asXML() {
		return document.asXML();
	}

	@Override
	public Document getImpl() {
		return document;
	}

	@Override
	public IElement getRootElement() {
		Element root = document.getRootElement();
		return root == null ? null : new ElementElementAdapter(root);
	}

	@Override
	public void setRootElement(IElement element) {
		Element root;
		if (element instanceof ElementElementAdapter) {
			root = ((ElementElementAdapter) element).getElement();
			// dom4j rejects an element that already has a parent or belongs to another document,
			// so such an element is copied; a detached one is used as is.
			if (root.getParent() != null || (root.getDocument() != null && root.getDocument() != document)) {
				root = root.createCopy();
			}
		} else {
			try {
				// Other IElement implementations are converted through their XML text. detach
				// takes the parsed element out of its temporary document, and a parse failure
				// surfaces as IllegalArgumentException.
				root = ((ElementElementAdapter) ElementTools.parseElement(element.asXML())).getElement();
				root.detach();
			} catch (java.io.IOException e) {
				throw new IllegalArgumentException(e);
			}
		}
		document.setRootElement(root);
	}
}
