/*
 * Builds the XMLDSig XPath 1.0 filter transform from the expression held by the base class. No
 * filter operation is stored for this variant.
 */
package de.obvara.security.method.xml.signing;

import java.security.InvalidAlgorithmParameterException;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;

import javax.xml.crypto.dsig.Transform;
import javax.xml.crypto.dsig.dom.DOMSignContext;
import javax.xml.crypto.dsig.spec.XPathFilterParameterSpec;

public class XPathTransformation extends Transformation {

	public static final String ALGORITHM = "http://www.w3.org/TR/1999/REC-xpath-19991116";

	public XPathTransformation() {
	}

	public XPathTransformation(String expression) {
		super(null, expression);
	}

	@Override
	public String getAlgorithm() {
		return ALGORITHM;
	}

	@Override
	public Transform toTransform(XMLSignatureContainerBuilder builder,
			DOMSignContext signContext) throws InvalidAlgorithmParameterException {
		try {
			// The expression is wrapped with an empty namespace map. Any prefixes it uses must
			// already be in scope where the transform element is written.
			XPathFilterParameterSpec spec = new XPathFilterParameterSpec(getExpression(),
					Collections.<String, String>emptyMap());
			return builder.getSignatureFactory().newTransform(getAlgorithm(), spec);
		} catch (NoSuchAlgorithmException e) {
			throw new InvalidAlgorithmParameterException(
					e.getLocalizedMessage(), e);
		}
	}
}
