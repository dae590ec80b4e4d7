package de.obvara.security.algorithm.common;

/**
 * Supported encoding algorithms.
 * 
 */
public class EncodingAlgorithm extends Algorithm {

	/** JCA Specific names of the common encoding algorithms. */
	public static final String JCA_PKCS1Type1 = "PKCS1Type1"; //$NON-NLS-1$
	
	public static final String JCA_PKCS1Type2 = "PKCS1Type2"; //$NON-NLS-1$
	
	public static final String JCA_ISO9796_2_S1 = "ISO9796-2-S1"; //$NON-NLS-1$
	
	public static final String JCA_X509 = "X509"; //$NON-NLS-1$
	
	/**
	 * The single argument becomes the plain name; the JCA name and OID are null, so
	 * getCanonicalName() returns null.
	 */
	public EncodingAlgorithm(String canonicalName) {
		super(canonicalName, null, null);
	}
}
