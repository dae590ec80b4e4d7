/*
 * Creates the external XML signer for any document type, because supports returns true for every
 * type. Creation attaches the format resolved by getFormat from the context, with the XAdES
 * builder factory as the default when no format is given. An unresolvable format fails with
 * ObjectCreationException at creation, before any signing starts.
 */
package com.rentatix.security.method.xml.signing;

import com.rentatix.security.document.signing.IDocumentSigner;
import com.rentatix.security.document.signing.IDocumentSignerFactory;

import de.obvara.document.model.IDocument;
import de.obvara.document.model.IDocumentType;
import de.obvara.processor.common.CommonProcessor;
import de.obvara.processor.document.common.CommonDocumentProcessorFactory;
import de.obvara.security.method.xades.common.XMLSignatureContainerBuilderFactoryXAdES;
import de.obvara.security.method.xml.signing.IXMLSignatureContainerBuilder;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.reflect.ObjectCreationException;

public class XMLDocumentExternalSignerFactory extends
		CommonDocumentProcessorFactory implements
		IDocumentSignerFactory {

	final public static String ID = XMLDocumentExternalSignerFactory.class
			.getName();

	@SuppressWarnings("unused")
	final private static IMessageBundle Msg = PACKAGE.Messages;

	public XMLDocumentExternalSignerFactory() {
		super();
	}

	@Override
	protected CommonProcessor basicCreateDocumentProcessor(
			IDocument document, IArgs context) throws ObjectCreationException {
		// The factory passes itself as the signer's factory, then sets the builder factory that
		// basicSign requires.
		AbstractXMLDocumentSigner processor = new XMLDocumentExternalSigner(this, document);
		IFactory<IXMLSignatureContainerBuilder> format = AbstractXMLDocumentSigner.getFormat(
				context, XMLSignatureContainerBuilderFactoryXAdES.get());
		processor.setXmlSignerFactory(format);
		return processor;
	}

	@Override
	public Class<?> getResultType() {
		return IDocumentSigner.class;
	}
	
	@Override
	public boolean supports(IDocumentType documentType) {
		return true;
	}

	
}
