package de.obvara.tr3110.ri;

/**
 * The restricted identification object identifiers of TR-03110.
 */
public class RiOid {

	/**
	 * Each constant below extends its parent by one arc, for example RI_DH_SHA_256 is
	 * "0.4.0.127.0.7.2.2.5.1.3".
	 */
	public static final String RI = "0.4.0.127.0.7.2.2.5"; //$NON-NLS-1$

	public static final String RI_DH = RI + ".1"; //$NON-NLS-1$

	public static final String RI_DH_SHA_1 = RI_DH + ".1"; //$NON-NLS-1$

	public static final String RI_DH_SHA_224 = RI_DH + ".2"; //$NON-NLS-1$

	public static final String RI_DH_SHA_256 = RI_DH + ".3"; //$NON-NLS-1$

	public static final String RI_ECDH = RI + ".2"; //$NON-NLS-1$

	public static final String RI_ECDH_SHA_1 = RI_ECDH + ".1"; //$NON-NLS-1$

	public static final String RI_ECDH_SHA_224 = RI_ECDH + ".2"; //$NON-NLS-1$

	public static final String RI_ECDH_SHA_256 = RI_ECDH + ".3"; //$NON-NLS-1$

	/**
	 * Private, so the class only holds constants and is never instantiated.
	 */
	private RiOid() {
	}
}
