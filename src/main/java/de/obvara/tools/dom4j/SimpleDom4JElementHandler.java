/*
 * Builds a dom4j document from the SAX events of one element. The first beginElement starts a new
 * document with that element as root, and later ones add children under the element currently
 * open. characters appends text to the open element and endElement moves back to its parent, so
 * current tracks the nesting. startElement returns this handler, so nested elements reach the same
 * instance, and reset clears both fields before another element is collected.
 */
package de.obvara.tools.dom4j;

import de.obvara.tools.sax.ISAXElementHandler;
import de.obvara.tools.sax.SAXAbstractElementHandler;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Collects an element with all its content into a dom4j document.
 */
public class SimpleDom4JElementHandler extends SAXAbstractElementHandler {

	private Element current;

	private Document document;

	@Override
	public void beginElement(String namespaceURI, String localName, String qName, Attributes atts)
			throws SAXException {
		Element element;
		if (current == null) {
			document = DocumentHelper.createDocument();
			// Elements are created from the local name alone, without namespace.
			element = document.addElement(localName);
		} else {
			element = current.addElement(localName);
		}
		for (int i = 0; i < atts.getLength(); i++) {
			String name = atts.getLocalName(i);
			// Attributes without a local name, as reported without namespace support, fall back to
			// the qualified name.
			if (name == null || name.length() == 0) {
				name = atts.getQName(i);
			}
			element.addAttribute(name, atts.getValue(i));
		}
		current = element;
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		if (current != null) {
			current.addText(new String(ch, start, length));
		}
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
		if (current != null) {
			// After the root ends its parent is null, so current is null again and a following
			// beginElement starts a new document.
			current = current.getParent();
		}
	}

	/**
	 * The document holding the collected element.
	 */
	public Document getDocument() {
		return document;
	}

	@Override
	public void reset() {
		current = null;
		document = null;
	}

	@Override
	public ISAXElementHandler startElement(String namespaceURI, String localName, String qName, Attributes atts)
			throws SAXException {
		return this;
	}
}
