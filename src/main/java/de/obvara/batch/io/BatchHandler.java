/*
 * SAX entry point for reading a batch. Parsing starts with a BatchDocumentHandler as the document
 * element, and at document end the batch that handler built becomes the result returned by
 * getBatch. Start and end locations are not recorded.
 */
package de.obvara.batch.io;

import de.obvara.batch.kernel.Batch;
import de.obvara.tools.sax.ISAXElementHandler;
import de.obvara.tools.sax.SAXContextBasedHandler;

import org.xml.sax.SAXException;

/**
 * Entry point to read a batch from a serialized form.
 */
public class BatchHandler extends SAXContextBasedHandler {

	private Batch batch;

	@Override
	public void endDocument() throws SAXException {
		batch = ((BatchDocumentHandler) getCurrent()).getBatch();
		// A batch just read matches its stored form, so it starts out as unchanged.
		batch.setChanged(false);
		super.endDocument();
	}

	/**
	 * @return the batch
	 */
	public Batch getBatch() {
		return batch;
	}

	@Override
	public ISAXElementHandler getDefaultDocumentElement() {
		return new BatchDocumentHandler();
	}

	@Override
	protected void markEndLocation(ISAXElementHandler element) {

	}

	@Override
	protected void markStartLocation(ISAXElementHandler element) {

	}

}
