/*
 * Names the Canonical XML 1.0 transformation that keeps comments; its URI is the plain one with
 * the "#WithComments" fragment added.
 */
package de.obvara.security.method.xml.signing;

/**
 * The transformation Canonical XML 1.0 with comments.
 */
public class CanonicalXMLWithCommentsTransformation extends Transformation {

	public static final String ALGORITHM = "http://www.w3.org/TR/2001/REC-xml-c14n-20010315#WithComments"; //$NON-NLS-1$

	public CanonicalXMLWithCommentsTransformation() {
		super();
	}

	@Override
	public String getAlgorithm() {
		return ALGORITHM;
	}

}
