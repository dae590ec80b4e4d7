/*
 * Root handler of a batch document. The top-level element is handed to a new BatchElementHandler,
 * and when that child ends, the batch it built becomes this handler's result.
 */
package de.obvara.batch.io;

import de.obvara.batch.kernel.Batch;
import de.obvara.tools.sax.ISAXElementHandler;
import de.obvara.tools.sax.SAXAbstractElementHandler;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * A root handler for a Batch document
 */
public class BatchDocumentHandler extends SAXAbstractElementHandler {

	private Batch batch;

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
	}

	@Override
	public void endChildElement(ISAXElementHandler childHandler) throws SAXException {
		super.endChildElement(childHandler);
		// The cast holds because startElement below creates only BatchElementHandler children.
		batch = ((BatchElementHandler) childHandler).getBatch();
	}

	/**
	 * @return the batch
	 */
	public Batch getBatch() {
		return batch;
	}

	@Override
	public void processAttributes(Attributes atts) throws SAXException {
	}

	@Override
	public ISAXElementHandler startElement(String namespaceURI, String localName, String qName, Attributes atts)
			throws SAXException {
		return new BatchElementHandler();
	}

}
