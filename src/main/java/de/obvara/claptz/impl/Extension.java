/*
 * Pairs one extension element of a parsed descriptor with the instrument that declared it. Each
 * accessor reads the live DOM element on every call, so later edits to its attributes or children
 * show through. Installers cast to this class and walk getContributions for the elements they
 * install.
 */
package de.obvara.claptz.impl;

import de.obvara.claptz.IExtension;
import de.obvara.claptz.IInstrument;
import de.obvara.tools.dom.ElementElementAdapter;
import de.obvara.tools.infoset.IElement;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * An <code>extension</code> element of an instrument descriptor.
 */
public class Extension implements IExtension {

	private final Element element;

	private final IInstrument provider;

	public Extension(IInstrument provider, Element element) {
		this.provider = provider;
		this.element = element;
	}

	/**
	 * The child elements of the extension: the contributions.
	 */
	public List<Element> getContributions() {
		// A new list is built on each call and holds only element children; text, comment and
		// whitespace nodes between contributions are skipped.
		List<Element> result = new ArrayList<>();
		for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				result.add((Element) n);
			}
		}
		return result;
	}

	/**
	 * The <code>extension</code> element as read.
	 */
	public Element getDomElement() {
		return element;
	}

	@Override
	public IElement getElement() {
		return new ElementElementAdapter(element);
	}

	@Override
	public String getId() {
		// DOM getAttribute gives an empty string for a missing attribute, so that case is mapped
		// to null.
		String id = element.getAttribute("id");
		return id.isEmpty() ? null : id;
	}

	@Override
	public String getPoint() {
		return element.getAttribute("point");
	}

	@Override
	public IInstrument getProvider() {
		return provider;
	}

	@Override
	public String toString() {
		return "extension " + getPoint() + " of " + provider.getId();
	}

}
