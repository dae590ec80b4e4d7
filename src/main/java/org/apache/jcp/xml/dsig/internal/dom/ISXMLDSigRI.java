package org.apache.jcp.xml.dsig.internal.dom;

import java.security.Provider;

import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.Transform;

/**
 * The XML digital signature provider of the suite: the "DOM" XMLSignatureFactory,
 * KeyInfoFactory and transform services of Apache Santuario, registered under a provider of our
 * own so that signing does not depend on which XMLDSig provider the JDK installs. The signature
 * itself is computed by the java.security provider the sign context names.
 */
public class ISXMLDSigRI extends Provider {

	private static final long serialVersionUID = 1L;

	/**
	 * A shared instance that can be added to the providers or passed to a factory's getInstance.
	 */
	public static final ISXMLDSigRI INSTANCE = new ISXMLDSigRI();

	/**
	 * The mechanism type every service of this provider is registered under.
	 */
	private static final String MECHANISM = "DOM";

	public ISXMLDSigRI() {
		this("ISXMLDSig", "XMLDSig (DOM XMLSignatureFactory; DOM KeyInfoFactory; C14N 1.0, C14N 1.1, "
				+ "Exclusive C14N, Base64, Enveloped, XPath, XPath2, XSLT TransformServices)");
	}

	protected ISXMLDSigRI(String name, String info) {
		super(name, "1.0", info);
		put("XMLSignatureFactory." + MECHANISM, DOMXMLSignatureFactory.class.getName());
		// Read through an overridable method, so subclasses can swap the KeyInfoFactory. The
		// method runs inside this constructor, before a subclass's fields are set, so an override
		// must not use them.
		put("KeyInfoFactory." + MECHANISM, getKeyInfoFactoryClass().getName());
		transform(CanonicalizationMethod.INCLUSIVE, DOMCanonicalXMLC14NMethod.class);
		transform(CanonicalizationMethod.INCLUSIVE_WITH_COMMENTS, DOMCanonicalXMLC14NMethod.class);
		// Each canonicalization class is registered for both its plain URI and its #WithComments
		// URI.
		transform("http://www.w3.org/2006/12/xml-c14n11", DOMCanonicalXMLC14N11Method.class);
		transform("http://www.w3.org/2006/12/xml-c14n11#WithComments", DOMCanonicalXMLC14N11Method.class);
		transform(CanonicalizationMethod.EXCLUSIVE, DOMExcC14NMethod.class);
		transform(CanonicalizationMethod.EXCLUSIVE_WITH_COMMENTS, DOMExcC14NMethod.class);
		transform(Transform.BASE64, DOMBase64Transform.class);
		transform(Transform.ENVELOPED, DOMEnvelopedTransform.class);
		transform(Transform.XPATH2, DOMXPathFilter2Transform.class);
		transform(Transform.XPATH, DOMXPathTransform.class);
		transform(Transform.XSLT, DOMXSLTTransform.class);
	}

	/**
	 * The KeyInfoFactory registered for the "DOM" mechanism.
	 */
	protected Class<?> getKeyInfoFactoryClass() {
		return DOMKeyInfoFactory.class;
	}

	private void transform(String uri, Class<?> implementation) {
		put("TransformService." + uri, implementation.getName());
		// TransformService.getInstance(uri, "DOM") matches on this MechanismType attribute.
		put("TransformService." + uri + " MechanismType", MECHANISM);
	}
}
