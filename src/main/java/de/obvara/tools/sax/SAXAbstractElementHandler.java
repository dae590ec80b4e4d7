/*
 * Gives every element handler callback a do-nothing default. The exceptions are beginElement,
 * which passes the attributes to processAttributes, and startElement, which returns a fresh
 * IgnoreElementHandler for any child, so unhandled children are skipped.
 */
package de.obvara.tools.sax;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Base of element handlers: ignores text, attributes and child elements unless overridden.
 */
public abstract class SAXAbstractElementHandler implements ISAXElementHandler {

	@Override
	public void beginElement(String namespaceURI, String localName, String qName, Attributes atts)
			throws SAXException {
		processAttributes(atts);
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		// ignored
	}

	@Override
	public void endChildElement(ISAXElementHandler childHandler) throws SAXException {
		// nothing
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
		// nothing
	}

	@Override
	public void processAttributes(Attributes atts) throws SAXException {
		// ignored
	}

	@Override
	public void reset() {
		// nothing to reset
	}

	@Override
	public ISAXElementHandler startElement(String namespaceURI, String localName, String qName, Attributes atts)
			throws SAXException {
		// Each child gets its own handler, which returns itself for nested elements, so the whole
		// subtree is skipped.
		return new IgnoreElementHandler();
	}
}
