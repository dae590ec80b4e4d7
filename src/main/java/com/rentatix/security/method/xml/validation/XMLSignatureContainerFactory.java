/*
 * Builds a signature container from an XML document's W3C DOM tree and gives it the document's
 * locator, returning null when no container is created.
 */
package com.rentatix.security.method.xml.validation;

import com.rentatix.document.xml.XMLDocument;
import com.rentatix.security.document.validation.ISignatureContainerFactory;

import de.obvara.document.model.IDocument;
import de.obvara.security.method.xml.verification.XMLSignatureContainer;
import de.obvara.security.signature.ISignatureContainer;
import de.obvara.tools.functor.IArgs;

public class XMLSignatureContainerFactory implements ISignatureContainerFactory {
	@Override
	public ISignatureContainer createSignatureContainer(IDocument document,
			IArgs args) {
		// The cast throws ClassCastException for any document that is not an XMLDocument.
		XMLDocument xmlDocument = (XMLDocument) document;
		XMLSignatureContainer signatureContainer = XMLSignatureContainer
				.createXMLSignatureContainer(xmlDocument.getW3CDocument());

		// A null container is returned to the caller unchanged.
		if (signatureContainer != null)
			signatureContainer.setLocator(xmlDocument.getLocator());

		return signatureContainer;
	}
}
