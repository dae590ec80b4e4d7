/*
 * Holds what the XML signers share: the selected signature container builder factory, the
 * embedDocument flag, the XAdES family setting and the argument keys used by callers and
 * subclasses. The static getFormat turns a format argument into a builder factory. The signer
 * factories call getFormat and pass the result to setXmlSignerFactory before returning the signer,
 * because each basicSign reads getXmlSignerFactory to build its signature container builder.
 * basicPrepareDigestSigner marks the digest signer as XAdES before the inherited preparation runs.
 */
package com.rentatix.security.method.xml.signing;

import com.rentatix.security.document.signing.DeviceBasedDocumentSigner;

import de.obvara.document.model.IDocument;
import de.obvara.security.app.signature.AdESFamily;
import de.obvara.security.method.xades.common.XMLSignatureContainerBuilderFactoryXAdES;
import de.obvara.security.method.xades.common.XMLSignatureContainerBuilderFactoryXAdESRFC4050;
import de.obvara.security.method.xml.signing.IXMLSignatureContainerBuilder;
import de.obvara.tools.collection.ListTools;
import de.obvara.tools.converter.ConversionException;
import de.obvara.tools.converter.ConverterRegistry;
import de.obvara.tools.factory.FactoryTools;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.reflect.ObjectCreationException;

import java.util.Collection;
import java.util.Collections;

public abstract class AbstractXMLDocumentSigner extends DeviceBasedDocumentSigner {

	/**
	 * Resolves the builder factory from the format argument and falls back to defaultFormat when
	 * that argument is absent. An IFactory is returned as it is. Any other value is converted to a
	 * String: names in the two alias sets are mapped to their builder factory class names, and any
	 * other string is used directly as a factory id. For example, "XAdES" is in the XMLDSig 1.1
	 * set and becomes the XAdES factory class name.
	 */
	public static IFactory<IXMLSignatureContainerBuilder> getFormat(
			IArgs args, Object defaultFormat) throws ObjectCreationException {
		Object o = args.get(AbstractXMLDocumentSigner.ARG_FORMAT);
		if (o == null) {
			o = defaultFormat;
		}
		if (o instanceof IFactory) {
			return (IFactory) o;
		}
		try {
			String id = (String) ConverterRegistry.get().convert(o,
					String.class);
			if (AbstractXMLDocumentSigner.FORMAT_SET_XAdES_XMLDSIG11
					.contains(id)) {
				id = XMLSignatureContainerBuilderFactoryXAdES.class.getName();
			} else if (AbstractXMLDocumentSigner.FORMAT_SET_XAdES_RFC4050
					.contains(id)) {
				id = XMLSignatureContainerBuilderFactoryXAdESRFC4050.class
						.getName();
			}
			// A null lookup result is reported as an invalid format that names the id, so an
			// unknown format fails when the processor is created, not when it signs.
			IFactory<?> factory = FactoryTools.lookupFactory(id, null);
			if (factory == null) {
				throw new ObjectCreationException("Invalid XML signature format: " + id);
			}
			return (IFactory<IXMLSignatureContainerBuilder>) factory;
		} catch (ConversionException e) {
			throw new ObjectCreationException(e);
		}
	}

	/**
	 * Reads the boolean embedDocument argument and returns false when it is not set.
	 */
	public static boolean isEmbedDocument(IArgs args) {
		return ArgTools.getBool(
				args,
				"embedDocument",
				false);
	}

	/** extraction of the signatureTargets */
	public static final String ARG_REFERENCES = "references";

	/** extraction of formatting options */
	public static final String ARG_FORMAT = "format";

	/** attribute of a {@link #ARG_REFERENCES} entry */
	public static final String REFERENCE_TRANSFORMS = "transforms";

	/** attribute of a {@link #ARG_REFERENCES} entry */
	public static final String REFERENCE_URI = "uri";

	/** null or ElementName of parent of signatureElement to be created */
	public static final String ARG_PARENTNODECREATE = "parentNodeCreate";

	/** extract the id of the signatureElement */
	public static final String ARG_SIGNATUREELEMENTID = "signatureElementId";

	/** extract transform information */
	public static final String TRANSFORM_ALGORITHM = "algorithm";

	/** extract transform information */
	public static final String TRANSFORM_EXPRESSION = "expression";

	/** extract transform information */
	public static final String TRANSFORM_FILTER = "filter";

	/** null or ElementName of parent element where to insert the signatureTag */
	public static final String ARG_PARENTNODELOOKUP = "parentNodeLookup";

	/** a collection of the namespaces to be replaced or used in xpath statements */
	public static final String ARG_NAMESPACES = "namespaces";

	public static final String FORMAT_XAdES_RFC4050 = "XAdES/RFC4050"; //$NON-NLS-1$

	public static final String FORMAT_XAdES_XMLDSIG11 = "XAdES/XMLDSig 1.1"; //$NON-NLS-1$

	/**
	 * These format names select the RFC4050 variant of the XAdES builder factory.
	 */
	private static final Collection<String> FORMAT_SET_XAdES_RFC4050 = Collections
			.singleton(AbstractXMLDocumentSigner.FORMAT_XAdES_RFC4050);

	/**
	 * These names select the plain XAdES builder factory: the XMLDSig 1.1 format and the bare
	 * "XAdES" alias.
	 */
	private static final Collection<String> FORMAT_SET_XAdES_XMLDSIG11 = ListTools
			.with(AbstractXMLDocumentSigner.FORMAT_XAdES_XMLDSIG11, "XAdES");

	private final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Stays null until a signer factory calls setXmlSignerFactory after construction.
	 */
	private IFactory<IXMLSignatureContainerBuilder> xmlSignerFactory;

	public AbstractXMLDocumentSigner(IFactory<?> factory, IDocument document) {
		super(factory, document);
	}

	/**
	 * Sets the XAdES family on the digest signer first, then runs the inherited preparation.
	 */
	@Override
	protected void basicPrepareDigestSigner() throws Exception {
		getDigestSigner().setAdESFamily(AdESFamily.XAdES);
		super.basicPrepareDigestSigner();
	}

	@Override
	protected String getSignedDocManipulationMessage() {
		return Msg.getString("AbstractXMLDocumentSigner.ErrorDocInconsistency"); //$NON-NLS-1$
	}

	public IFactory<IXMLSignatureContainerBuilder> getXmlSignerFactory() {
		return xmlSignerFactory;
	}

	/**
	 * Same lookup as the static variant, applied to this signer's own arguments.
	 */
	public boolean isEmbedDocument() {
		return AbstractXMLDocumentSigner.isEmbedDocument(getArgs());
	}

	public void setXmlSignerFactory(
			IFactory<IXMLSignatureContainerBuilder> xmlSignerFactory) {
		this.xmlSignerFactory = xmlSignerFactory;
	}

}
