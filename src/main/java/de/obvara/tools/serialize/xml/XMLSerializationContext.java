/*
 * Adds a SAX transformer handler to the output side that turns SAX events into UTF-8 XML on the
 * stream. The handler is built on the first getContentHandler call and then reused, so every later
 * caller writes through the same handler. The method is synchronized so two first calls cannot
 * build two handlers.
 */
package de.obvara.tools.serialize.xml;

import de.obvara.tools.serialize.SerializationContext;

import org.xml.sax.ContentHandler;

import java.io.IOException;
import java.io.OutputStream;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXTransformerFactory;
import javax.xml.transform.sax.TransformerHandler;
import javax.xml.transform.stream.StreamResult;

/**
 * Writes XML (UTF-8, optionally indented) to an output stream; serializers send SAX events to
 * {@link #getContentHandler()}. The stream is not closed.
 */
public class XMLSerializationContext extends SerializationContext {

	/**
	 * Null until the first getContentHandler call.
	 */
	private TransformerHandler handler;

	private final boolean indent;

	public XMLSerializationContext(OutputStream outputStream, boolean indent) {
		super(outputStream);
		this.indent = indent;
	}

	/**
	 * The handler writing to the stream.
	 */
	public synchronized ContentHandler getContentHandler() throws IOException {
		if (handler == null) {
			try {
				SAXTransformerFactory factory = (SAXTransformerFactory) TransformerFactory.newInstance();
				handler = factory.newTransformerHandler();
			} catch (TransformerConfigurationException e) {
				// A factory that cannot build a handler surfaces as an IOException, the exception
				// the serializer interfaces declare.
				throw new IOException(e.getMessage(), e);
			}
			handler.getTransformer().setOutputProperty(OutputKeys.ENCODING, "UTF-8"); //$NON-NLS-1$
			handler.getTransformer().setOutputProperty(OutputKeys.METHOD, "xml"); //$NON-NLS-1$
			if (indent) {
				handler.getTransformer().setOutputProperty(OutputKeys.INDENT, "yes"); //$NON-NLS-1$
				// With indent set, each nesting level is indented by two spaces.
				handler.getTransformer().setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2"); //$NON-NLS-1$ //$NON-NLS-2$
			}
			handler.setResult(new StreamResult(getOutputStream()));
		}
		return handler;
	}

	public boolean isIndent() {
		return indent;
	}
}
