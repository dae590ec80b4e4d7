/*
 * Routes SAX callbacks from an XML-RPC response into its XmlRpcClientRequest. A fault element sets
 * the request's fault flag instead of reaching the base handler, and each parsed object becomes
 * the request's result.
 */
package de.obvara.tools.xmlrpc.client;

import de.obvara.tools.xmlrpc.kernel.XmlRpcHandler;

import org.xml.sax.Attributes;

/**
 * An internal helper class to interact with the {@link XmlRpcRequest}
 */
public class XmlRpcClientHandler extends XmlRpcHandler {

	public XmlRpcClientHandler(XmlRpcClientRequest xmlRequest) {
		super();
		setRequest(xmlRequest);
	}

	@Override
	public void objectParsed(Object object) {
		((XmlRpcClientRequest) getRequest()).setResult(object);
	}

	@Override
	public void startElement(String namespaceURI, String localName,
			String qName, Attributes atts) {
		if ("fault".equals(localName)) { //$NON-NLS-1$
			((XmlRpcClientRequest) getRequest()).setFault(true);
		} else {
			super.startElement(namespaceURI, localName, qName, atts);
		}
	}

}
