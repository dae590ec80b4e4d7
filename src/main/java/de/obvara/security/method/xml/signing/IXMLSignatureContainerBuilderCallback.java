/*
 * Hooks around signing: beforeSign receives the builder and sign context, and afterSign also
 * receives the produced Signature element. Either hook may throw MarshalException.
 */
package de.obvara.security.method.xml.signing;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dsig.dom.DOMSignContext;

import org.w3c.dom.Element;

public interface IXMLSignatureContainerBuilderCallback {

	void afterSign(XMLSignatureContainerBuilder signatureFactory,
			DOMSignContext signContext, Element signatureElement)
			throws MarshalException;

	void beforeSign(XMLSignatureContainerBuilder signatureFactory,
			DOMSignContext signContext) throws MarshalException;

}
