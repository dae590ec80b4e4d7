/*
 * Creates the in-place XML signer, but only for XML documents. Any other document is rejected with
 * ObjectCreationException, whose message points to the external signer factory. Creation sets the
 * format resolved by getFormat from the context, with the XAdES builder factory as the default.
 * supports accepts only XMLDocumentType, which matches the instance check made at creation.
 */
package com.rentatix.security.method.xml.signing;

import com.rentatix.document.xml.XMLDocument;
import com.rentatix.document.xml.XMLDocumentType;
import com.rentatix.security.document.signing.CommonDocumentSignerFactory;

import de.obvara.document.model.IDocument;
import de.obvara.document.model.IDocumentType;
import de.obvara.processor.common.CommonProcessor;
import de.obvara.security.method.xades.common.XMLSignatureContainerBuilderFactoryXAdES;
import de.obvara.security.method.xml.signing.IXMLSignatureContainerBuilder;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.reflect.ObjectCreationException;

public class XMLDocumentInternalSignerFactory extends
		CommonDocumentSignerFactory {

	final public static String ID = XMLDocumentInternalSignerFactory.class
			.getName();

	@SuppressWarnings("unused")
	final private static IMessageBundle Msg = PACKAGE.Messages;

	public XMLDocumentInternalSignerFactory() {
		super();
	}

	@Override
	protected CommonProcessor basicCreateDocumentProcessor(
			IDocument document, IArgs context) throws ObjectCreationException {
		// The check is repeated at creation because a caller may skip supports, and the internal
		// signer reads the document's DOM directly.
		if (!(document instanceof XMLDocument)) {
			throw new ObjectCreationException(
					"other document types than XML are not supported, use XMLDocumentExternalSignerFactory");

		}
		XMLDocumentInternalSigner processor = new XMLDocumentInternalSigner(this, document);
		IFactory<IXMLSignatureContainerBuilder> format = AbstractXMLDocumentSigner
				.getFormat(context, XMLSignatureContainerBuilderFactoryXAdES
						.get());
		processor.setXmlSignerFactory(format);

		return processor;
	}
	
	@Override
	public boolean supports(IDocumentType documentType) {
		return (documentType instanceof XMLDocumentType);
	}

}
