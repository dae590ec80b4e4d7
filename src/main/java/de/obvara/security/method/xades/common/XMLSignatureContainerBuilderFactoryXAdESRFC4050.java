/*
 * Uses the full XAdES preparation from the parent and then switches the builder to the
 * ISXMLDSigRIRFC4050 XML signature provider.
 */
package de.obvara.security.method.xades.common;

import de.obvara.security.method.xml.signing.XMLSignatureContainerBuilder;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

import org.apache.jcp.xml.dsig.internal.dom.ISXMLDSigRIRFC4050;

public class XMLSignatureContainerBuilderFactoryXAdESRFC4050 extends
		XMLSignatureContainerBuilderFactoryXAdES {

	private static XMLSignatureContainerBuilderFactoryXAdESRFC4050 INSTANCE = null;

	public static XMLSignatureContainerBuilderFactoryXAdESRFC4050 get() {
		if (INSTANCE == null) {
			INSTANCE = new XMLSignatureContainerBuilderFactoryXAdESRFC4050();
		}
		return INSTANCE;
	}

	@Override
	public String getLabel() {
		return "XAdES (XMLDSig 1.0 / RFC 4050)";
	}

	@Override
	protected void prepareXMLSigner(XMLSignatureContainerBuilder builder,
			IArgs args) throws ObjectCreationException {
		super.prepareXMLSigner(builder, args);
		// Set after super.prepareXMLSigner, so it takes effect once every step of the parent
		// preparation is done.
		builder.setProvider(ISXMLDSigRIRFC4050.INSTANCE);
	}

}
