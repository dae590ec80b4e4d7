/*
 * Chip authentication object identifiers as dotted strings, each built by appending one arc to its
 * parent, from the protocol through DH or ECDH down to the cipher suite.
 */
package de.obvara.tr3110.eac;

/**
 * The chip authentication object identifiers of TR-03110.
 */
public class CaOid {

	public static final String CA = "0.4.0.127.0.7.2.2.3"; //$NON-NLS-1$

	/**
	 * The DH and ECDH branches each hold the same four suites, numbered 1 to 4.
	 */
	public static final String CA_DH = CA + ".1"; //$NON-NLS-1$

	public static final String CA_DH_3DES_CBC_CBC = CA_DH + ".1"; //$NON-NLS-1$

	public static final String CA_DH_AES_CBC_CMAC_128 = CA_DH + ".2"; //$NON-NLS-1$

	public static final String CA_DH_AES_CBC_CMAC_192 = CA_DH + ".3"; //$NON-NLS-1$

	public static final String CA_DH_AES_CBC_CMAC_256 = CA_DH + ".4"; //$NON-NLS-1$

	public static final String CA_ECDH = CA + ".2"; //$NON-NLS-1$

	public static final String CA_ECDH_3DES_CBC_CBC = CA_ECDH + ".1"; //$NON-NLS-1$

	public static final String CA_ECDH_AES_CBC_CMAC_128 = CA_ECDH + ".2"; //$NON-NLS-1$

	public static final String CA_ECDH_AES_CBC_CMAC_192 = CA_ECDH + ".3"; //$NON-NLS-1$

	public static final String CA_ECDH_AES_CBC_CMAC_256 = CA_ECDH + ".4"; //$NON-NLS-1$

	/**
	 * Private so the class only serves its constants and is never instantiated.
	 */
	private CaOid() {
	}
}
