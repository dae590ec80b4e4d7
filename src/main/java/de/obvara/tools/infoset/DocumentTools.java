/*
 * Bridges IDocument and locators. parse reads the locator's input stream with Dom4jTools and wraps
 * the result in Dom4jDocument. save writes a dom4j document to the locator's output stream. Both
 * close their stream through try-with-resources.
 */
package de.obvara.tools.infoset;

import de.obvara.tools.dom4j.Dom4jTools;
import de.obvara.tools.locator.ILocator;

import org.dom4j.Document;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads and writes element documents (XML) from and to locators.
 */
public class DocumentTools {

	public static IDocument<?> parse(ILocator locator) throws IOException {
		try (InputStream is = locator.getInputStream()) {
			return new Dom4jDocument(Dom4jTools.parseDocument(is, false));
		}
	}

	/**
	 * Writes document as indented UTF-8 XML.
	 */
	public static void save(IDocument<?> document, ILocator locator) throws IOException {
		Document impl;
		// A document of another model is written by putting its root into a fresh dom4j document;
		// Dom4jDocument.setRootElement does the conversion.
		if (document instanceof Dom4jDocument) {
			impl = ((Dom4jDocument) document).getImpl();
		} else {
			impl = org.dom4j.DocumentHelper.createDocument();
			Dom4jDocument copy = new Dom4jDocument(impl);
			copy.setRootElement(document.getRootElement());
		}
		try (OutputStream os = locator.getOutputStream()) {
			OutputFormat format = OutputFormat.createPrettyPrint();
			format.setEncoding("UTF-8"); //$NON-NLS-1$
			XMLWriter writer = new XMLWriter(os, format);
			writer.write(impl);
			// XMLWriter buffers its output, so it is flushed before the try block closes the
			// stream.
			writer.flush();
		}
	}

	private DocumentTools() {
	}
}
