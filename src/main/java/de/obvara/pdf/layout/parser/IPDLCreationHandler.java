package de.obvara.pdf.layout.parser;

import java.util.List;

/**
 * Told by a document parser when its pad is full and when it is done, to write the pad's
 * content out.
 */
public interface IPDLCreationHandler {

	/**
	 * The parser is done; the content of its current pad is to be written.
	 */
	public void handleEnd(PDLAbstractDocumentParser parser) throws PDLParseException;

	/**
	 * The pad of the parser is full; <code>overflow</code> holds what did not fit. Return true
	 * after giving the parser a new pad to go on with, false to stop.
	 */
	public boolean handleOverflow(PDLAbstractDocumentParser parser, @SuppressWarnings("rawtypes") List overflow)
			throws PDLParseException;
}
