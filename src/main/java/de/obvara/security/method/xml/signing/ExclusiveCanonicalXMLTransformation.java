package de.obvara.security.method.xml.signing;

/**
 * The transformation Exclusive canonical XML without comments.
 */
public class ExclusiveCanonicalXMLTransformation extends Transformation {

	/**
	 * This W3C identifier is written as Algorithm and must match exactly to be recognised.
	 */
	public static final String ALGORITHM = "http://www.w3.org/2001/10/xml-exc-c14n#"; //$NON-NLS-1$

	public ExclusiveCanonicalXMLTransformation() {
		super();
	}

	@Override
	public String getAlgorithm() {
		return ALGORITHM;
	}

}
