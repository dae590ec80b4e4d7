/*
 * Names the Canonical XML 1.0 transformation without comments by returning its algorithm URI,
 * which differs from the with-comments variant only in the fragment.
 */
package de.obvara.security.method.xml.signing;

/**
 * The transformation Canonical XML 1.0 without comments.
 */
public class CanonicalXMLTransformation extends Transformation {

	public static final String ALGORITHM = "http://www.w3.org/TR/2001/REC-xml-c14n-20010315"; //$NON-NLS-1$

	public CanonicalXMLTransformation() {
		super();
	}

	@Override
	public String getAlgorithm() {
		return ALGORITHM;
	}

}
