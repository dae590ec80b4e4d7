package com.rentatix.document.xml;

import de.obvara.document.common.CommonDocument;
import de.obvara.document.model.IDocumentType;
import de.obvara.tools.locator.ILocator;

import java.io.IOException;
import java.io.OutputStream;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

/**
 * An XML document; its implementation is the DOM document.
 */
public class XMLDocument extends CommonDocument<Document> {

	public XMLDocument(IDocumentType type, ILocator locator, Document document) {
		super(type, locator, document);
	}

	/**
	 * The DOM document (the same as the implementation).
	 */
	public Document getW3CDocument() {
		return getImpl();
	}

	/**
	 * Writes the DOM to the locator unchanged (no indenting, so signatures stay valid).
	 */
	public void write(ILocator locator) throws IOException {
		OutputStream out = locator.getOutputStream();
		try {
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			// getXmlEncoding gives the encoding from the parsed declaration. It is null when there
			// is none or the DOM was built in memory, and such documents are written as UTF-8.
			String encoding = getImpl().getXmlEncoding();
			transformer.setOutputProperty(OutputKeys.ENCODING, encoding == null ? "UTF-8" : encoding); //$NON-NLS-1$
			transformer.transform(new DOMSource(getImpl()), new StreamResult(out));
		} catch (TransformerException e) {
			// Transform failures surface as IOException with the cause kept.
			throw new IOException(e);
		} finally {
			// Closed even when the transform fails.
			out.close();
		}
	}
}
