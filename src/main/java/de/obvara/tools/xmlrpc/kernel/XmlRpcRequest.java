/*
 * Holds the method name and parameter list produced by parsing an XML-RPC message, and owns the
 * SAX handler that fills them. The request and its handler point at each other; setHandler and the
 * handler's setRequest keep that pairing in step.
 */
package de.obvara.tools.xmlrpc.kernel;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.XMLConstants;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * An XML-RPC message being read or written: its encoding, the method name and parameters
 * read, and the {@link XmlRpcHandler} that parses it.
 */
public class XmlRpcRequest {

	private String encoding = "UTF-8";

	private XmlRpcHandler handler;

	private String methodName;

	/**
	 * Filled in document order by the handler. parse appends and never clears, so a second parse
	 * adds to the list.
	 */
	private final List<Object> params = new ArrayList<>();

	public XmlRpcRequest() {
		setHandler(new XmlRpcHandler());
	}

	public void addParam(Object value) {
		params.add(value);
	}

	public String getEncoding() {
		return encoding;
	}

	public XmlRpcHandler getHandler() {
		return handler;
	}

	public String getMethodName() {
		return methodName;
	}

	public List<Object> getParams() {
		return params;
	}

	/**
	 * Reads an XML-RPC document with the handler (no DTDs or external entities).
	 */
	public void parse(InputStream is) throws IOException, SAXException {
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			// Secure processing plus the Xerces feature that rejects any DOCTYPE keep the parser
			// from reading DTDs or entities. A parser that does not recognise the feature fails in
			// setFeature with a SAXException.
			factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			SAXParser parser = factory.newSAXParser();
			parser.parse(new InputSource(is), handler);
		} catch (ParserConfigurationException e) {
			// Factory configuration errors surface as SAXException, so callers handle a single
			// parse failure type.
			throw new SAXException(e);
		}
	}

	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}

	public void setHandler(XmlRpcHandler handler) {
		this.handler = handler;
		// For new XmlRpcRequest(), the handler's setRequest sees getHandler() already returning it
		// and stops there.
		if (handler != null && handler.getRequest() != this) {
			handler.setRequest(this);
		}
	}

	public void setMethodName(String methodName) {
		this.methodName = methodName;
	}
}
