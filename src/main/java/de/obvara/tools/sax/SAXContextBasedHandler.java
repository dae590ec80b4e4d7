package de.obvara.tools.sax;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * A SAX handler that hands each element to an {@link ISAXElementHandler}: the document handler
 * ({@link #getDefaultDocumentElement()}) names the handler of the root element, each handler
 * names the handlers of its children.
 */
public abstract class SAXContextBasedHandler extends DefaultHandler {

	/**
	 * The top is the handler of the innermost open element; the bottom is the document handler
	 * pushed by startDocument.
	 */
	private final Deque<ISAXElementHandler> stack = new ArrayDeque<ISAXElementHandler>();

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		ISAXElementHandler current = getCurrent();
		if (current != null) {
			current.characters(ch, start, length);
		}
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		// Popped first, so getCurrent returns the parent when the parent is notified.
		ISAXElementHandler handler = stack.pop();
		handler.endElement(uri, localName, qName);
		markEndLocation(handler);
		// Null only after the document handler itself has been popped.
		ISAXElementHandler parent = getCurrent();
		if (parent != null) {
			parent.endChildElement(handler);
		}
	}

	/**
	 * The handler of the current element (of the document outside all elements).
	 */
	public ISAXElementHandler getCurrent() {
		return stack.peek();
	}

	/**
	 * The handler for the document itself; it names the handler of the root element.
	 */
	public abstract ISAXElementHandler getDefaultDocumentElement();

	/**
	 * Called when the element handled by element ends.
	 */
	protected void markEndLocation(ISAXElementHandler element) {
		// no locations kept
	}

	/**
	 * Called when the element handled by element starts.
	 */
	protected void markStartLocation(ISAXElementHandler element) {
		// no locations kept
	}

	@Override
	public void startDocument() throws SAXException {
		// Drops whatever an earlier, possibly aborted, parse left behind.
		stack.clear();
		ISAXElementHandler document = getDefaultDocumentElement();
		// The document handler may be reused, so it is reset before every parse.
		document.reset();
		stack.push(document);
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		// Without namespace processing localName may be empty; qName is used in its place.
		String local = localName == null || localName.length() == 0 ? qName : localName;
		// Not null inside the document: startDocument has pushed the document handler.
		ISAXElementHandler handler = getCurrent().startElement(uri, local, qName, attributes);
		// A null handler means the element and its subtree are skipped.
		if (handler == null) {
			handler = new IgnoreElementHandler();
		}
		// Pushed before beginElement, so getCurrent returns this handler while it runs.
		stack.push(handler);
		markStartLocation(handler);
		handler.beginElement(uri, local, qName, attributes);
	}
}
