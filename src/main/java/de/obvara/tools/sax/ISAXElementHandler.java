package de.obvara.tools.sax;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Handles one element during SAX parsing with a {@link SAXContextBasedHandler}: it receives the
 * element's attributes and text and names the handler for each child element.
 */
public interface ISAXElementHandler {

	/**
	 * The element starts; the default passes the attributes to
	 * {@link #processAttributes(Attributes)}.
	 */
	public void beginElement(String namespaceURI, String localName, String qName, Attributes atts)
			throws SAXException;

	/**
	 * The text of one element may arrive in several calls, and ch is only valid during the call.
	 */
	public void characters(char[] ch, int start, int length) throws SAXException;

	/**
	 * The element handled by childHandler has ended.
	 */
	public void endChildElement(ISAXElementHandler childHandler) throws SAXException;

	/**
	 * The element handled here ends.
	 */
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException;

	public void processAttributes(Attributes atts) throws SAXException;

	/**
	 * Called on the document handler before each parse, so one handler can be used for several
	 * parses.
	 */
	public void reset();

	/**
	 * The handler for a child element.
	 */
	public ISAXElementHandler startElement(String namespaceURI, String localName, String qName, Attributes atts)
			throws SAXException;
}
