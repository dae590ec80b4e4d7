/*
 * Builds XML signature container builders from named instance arguments. The signer is read from
 * the args first, because the builder's constructor takes it. prepareXMLSigner then copies the
 * base URI, namespaces, parent-node lookup and creation, signature element Id and hash algorithm
 * into the new builder.
 */
package de.obvara.security.method.xml.signing;

import de.obvara.security.app.signature.ISigner;
import de.obvara.security.digest.DigestTools;
import de.obvara.tools.factory.CommonInstantiatingFactory;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

abstract public class CommonXMLSignatureContainerBuilderFactory extends
		CommonInstantiatingFactory<IXMLSignatureContainerBuilder> {

	protected CommonXMLSignatureContainerBuilderFactory() {
		super();
	}

	/**
	 * @see CommonInstantiatingFactory#basicCreateInstance(IArgs)
	 */
	@Override
	protected IXMLSignatureContainerBuilder basicCreateInstance(IArgs instanceArgs) throws ObjectCreationException {
		ISigner signer = XMLSignerTools.getSigner(instanceArgs);
		XMLSignatureContainerBuilder xmlSigner = new XMLSignatureContainerBuilder(signer);
		prepareXMLSigner(xmlSigner, instanceArgs);
		return xmlSigner;
	}

	public Class<IXMLSignatureContainerBuilder> getResultType() {
		return IXMLSignatureContainerBuilder.class;
	}

	/**
	 * Subclasses may override this to add settings. Each value is read from the same args through
	 * XMLSignerTools or DigestTools, and the hash algorithm is read with "SHA256" passed as the
	 * second argument.
	 */
	protected void prepareXMLSigner(XMLSignatureContainerBuilder xmlSigner, IArgs instanceArgs)
			throws ObjectCreationException {
		xmlSigner.setBaseUri(XMLSignerTools.getBaseUri(instanceArgs));
		xmlSigner.setNamespaces(XMLSignerTools.getNamespaces(instanceArgs));
		xmlSigner.setParentNodeLookup(XMLSignerTools.getParentNodeLookup(instanceArgs));
		xmlSigner.setParentNodeCreate(XMLSignerTools.getParentNodeCreate(instanceArgs));
		xmlSigner.setSignatureElementId(XMLSignerTools.getSignatureElementId(instanceArgs));
		xmlSigner.setHashAlgorithm(DigestTools.getHashAlgorithm(instanceArgs, "SHA256"));
	}

}
