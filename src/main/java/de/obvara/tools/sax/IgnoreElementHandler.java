package de.obvara.tools.sax;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Skips an element with all its content.
 */
public class IgnoreElementHandler extends SAXAbstractElementHandler {

	@Override
	public ISAXElementHandler startElement(String namespaceURI, String localName, String qName, Attributes atts)
			throws SAXException {
		// Also handles its own children, so one instance skips the whole subtree.
		return this;
	}
}
