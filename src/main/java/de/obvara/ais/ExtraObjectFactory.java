package de.obvara.ais;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Creates the request elements of the asynchronous processing profile that its schema classes
 * don't bind: they are added to the optional inputs as DOM elements.
 */
public class ExtraObjectFactory {

	public static final String NS_ASYNC = "urn:oasis:names:tc:dss:1.0:profiles:asynchronousprocessing:1.0"; //$NON-NLS-1$

	/**
	 * Every element created here belongs to this document. It must be imported or adopted before
	 * it goes into another DOM tree.
	 */
	private final Document document;

	public ExtraObjectFactory() {
		super();
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			document = factory.newDocumentBuilder().newDocument();
		} catch (ParserConfigurationException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The async:ResponseID element naming the response a pending request asks for.
	 */
	public Element createResponseID(String responseID) {
		// The qualified name carries the async prefix bound to NS_ASYNC.
		Element element = document.createElementNS(NS_ASYNC, "async:ResponseID"); //$NON-NLS-1$
		element.setTextContent(responseID);
		return element;
	}

}
