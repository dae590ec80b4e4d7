/*
 * Builds the XMLDSig XPath Filter 2.0 transform. The filter name and expression kept by the base
 * class are turned into a JSR 105 Transform when a signature is built. Before creating the
 * transform, a namespace prefix for the filter namespace is registered on the signing context.
 */
package de.obvara.security.method.xml.signing;

import java.security.InvalidAlgorithmParameterException;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.xml.crypto.dsig.Transform;
import javax.xml.crypto.dsig.dom.DOMSignContext;
import javax.xml.crypto.dsig.spec.XPathFilter2ParameterSpec;
import javax.xml.crypto.dsig.spec.XPathType;

/**
 * Implementation of the XMLDSig <i>xpath2</i> transformation.
 * 
 */
public class XPath2Transformation extends Transformation {

	/**
	 * Maps the configured filter names to the three XPath Filter 2.0 set operations. Keys are
	 * matched exactly and are case-sensitive.
	 */
	static Map<String, XPathType.Filter> xPath2FilterLookup = new HashMap<String, XPathType.Filter>(
			3);
	static {
		xPath2FilterLookup.put("intersect", XPathType.Filter.INTERSECT);
		xPath2FilterLookup.put("subtract", XPathType.Filter.SUBTRACT);
		xPath2FilterLookup.put("union", XPathType.Filter.UNION);
	}

	public static final String ALGORITHM = "http://www.w3.org/2002/06/xmldsig-filter2";
	
	public XPath2Transformation() {
	}

	public XPath2Transformation(String filter, String expression) {
		super(filter, expression);
	}

	@Override
	public String getAlgorithm() {
		return ALGORITHM;
	}

	@Override
	public Transform toTransform(XMLSignatureContainerBuilder builder,
			DOMSignContext signContext) throws InvalidAlgorithmParameterException {
		String defaultPrefix = "xf";
		// Uses the prefix already set for this namespace on the context. If none is set, it falls
		// back to the prefix the parent node declares for it, and to "xf" when both are null.
		// Reusing a declared prefix avoids a second declaration.
		String prefix = signContext.getNamespacePrefix(ALGORITHM,
				signContext.getParent().lookupPrefix(ALGORITHM));
		signContext.putNamespacePrefix(ALGORITHM,
				prefix == null ? defaultPrefix : prefix);
		try {
			// A filter name that is not one of the three keys, including null, yields a null
			// filter here.
			XPathType.Filter filter = xPath2FilterLookup.get(getFilter());
			XPathType xPath = new XPathType(getExpression(), filter,
					Collections.<String, String> emptyMap());
			XPathFilter2ParameterSpec spec = new XPathFilter2ParameterSpec(
					Collections.singletonList(xPath));			
			return builder.getSignatureFactory().newTransform(getAlgorithm(), spec);
		} catch (NoSuchAlgorithmException e) {
			throw new InvalidAlgorithmParameterException(
					e.getLocalizedMessage(), e);
		}
	}

}
