package de.obvara.tools.dom4j;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

import java.io.IOException;
import java.io.InputStream;

/**
 * Static helpers around dom4j.
 */
public class Dom4jTools {

	/**
	 * A reader that does not load external entities or DTDs.
	 */
	public static SAXReader createReader(boolean validating) {
		// Validation is passed to the reader; the feature switches below only limit what gets
		// loaded from outside the document.
		SAXReader reader = new SAXReader(validating);
		try {
			// This is in its own try, so a parser that lacks it still gets the entity features
			// below.
			reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false); //$NON-NLS-1$
		} catch (Exception e) {
			// parser without this feature
		}
		try {
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
		} catch (Exception e) {
			// parser without these features
		}
		return reader;
	}

	public static Document parseDocument(InputStream is, boolean validating) throws IOException {
		try {
			return createReader(validating).read(is);
		} catch (DocumentException e) {
			// Callers deal only with IOException; the DocumentException is kept as the cause.
			throw new IOException(e.getMessage(), e);
		}
	}

	/**
	 * The root element of the XML read from is.
	 */
	public static Element parseElement(InputStream is, boolean validating) throws IOException {
		// Only the root element is returned; the Document stays reachable through it.
		return parseDocument(is, validating).getRootElement();
	}

	private Dom4jTools() {
	}
}
