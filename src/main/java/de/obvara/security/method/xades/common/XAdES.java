package de.obvara.security.method.xades.common;

/**
 * Namespace constants for XAdES elements.
 */
public class XAdES {

	/**
	 * The namespace prefix used for marshalling
	 */
	public static final String XMLNS_PREFIX = "xades";

	/**
	 * The XAdES namespace used by 1.3.2 profiles
	 */
	public static final String XMLNS_132 = "http://uri.etsi.org/01903/v1.3.2#";

	/**
	 * The XAdES namespace used by 1.4.1 profiles
	 */
	public static final String XMLNS_141 = "http://uri.etsi.org/01903/v1.4.1";

}
