/*
 * Defines the XML document type, which parses files into a namespace aware DOM, creates empty DOM
 * documents and wraps both in XMLDocument. Each load or creation gets a freshly configured parser
 * from createBuilder.
 */
package com.rentatix.document.xml;

import de.obvara.document.common.CommonDocumentType;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.ILocator;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * The XML document type: parses namespace aware into a DOM, without external entities.
 */
public class XMLDocumentType extends CommonDocumentType<XMLDocument, Document> {

	public static final String ID = "com.rentatix.document.xml.XMLDocumentType"; //$NON-NLS-1$

	public XMLDocumentType() {
		super();
		setId(ID);
		setExtensions("xml"); //$NON-NLS-1$
	}

	@Override
	protected XMLDocument basicCreateFromImpl(ILocator locator, Object impl) {
		return new XMLDocument(this, locator, (Document) impl);
	}

	@Override
	protected XMLDocument basicCreateFromLocator(ILocator locator, IArgs args) throws IOException {
		// The input stream is closed in the finally block whether parsing succeeds or fails.
		InputStream in = locator.getInputStream();
		try {
			return new XMLDocument(this, locator, createBuilder().parse(in));
		} catch (SAXException e) {
			// Parse errors surface as IOException carrying the parser's message, the same
			// exception type as read errors.
			throw new IOException(e.getMessage(), e);
		} finally {
			in.close();
		}
	}

	@Override
	protected XMLDocument basicCreateNew(IArgs args) throws IOException {
		return new XMLDocument(this, createLocator(null), createBuilder().newDocument());
	}

	protected DocumentBuilder createBuilder() throws IOException {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			// Turns on the secure processing feature, turns off external general and parameter
			// entities and leaves entity references unexpanded; a parser that does not support one
			// of these features throws here.
			factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
			factory.setExpandEntityReferences(false);
			return factory.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			// Configuration failures are rethrown as IOException so callers handle a single
			// exception type.
			throw new IOException(e);
		}
	}

	@Override
	protected String getBaseName(Object impl) {
		return "document"; //$NON-NLS-1$
	}

	@Override
	protected String getBaseType(Object impl) {
		return "xml"; //$NON-NLS-1$
	}

	@Override
	protected String getDefaultDefaultExtension() {
		return "xml"; //$NON-NLS-1$
	}

	@Override
	protected String getDefaultDefaultMimeType() {
		return "text/xml"; //$NON-NLS-1$
	}

	@Override
	public String getLabel() {
		return PACKAGE.Messages.getString("XMLDocumentType.label"); //$NON-NLS-1$
	}
}
