/*
 * Holds the PACE object identifiers as dotted strings, each built by appending arcs to its parent
 * constant. PACE_DH_GM, PACE_ECDH_GM, PACE_DH_IM and PACE_ECDH_IM add .1 to .4 under PACE. Below
 * each of these, .1 to .4 pick 3DES_CBC_CBC, then AES_CBC_CMAC with 128, 192 or 256. For example,
 * PACE_ECDH_IM_AES_CBC_CMAC_192 evaluates to "0.4.0.127.0.7.2.2.4.4.3".
 */
package de.obvara.tr3110.pace;

/**
 * The PACE object identifiers from the specification
 * 
 */
public class PaceOid {
	public static final String PACE = "0.4.0.127.0.7.2.2.4";  //$NON-NLS-1$

	/**
	 * Because children concatenate their parent, editing PACE or an intermediate constant shifts
	 * every identifier derived from it.
	 */
	public static final String PACE_DH_GM = PACE + ".1"; //$NON-NLS-1$

	public static final String PACE_DH_GM_3DES_CBC_CBC = PACE_DH_GM + ".1"; //$NON-NLS-1$

	public static final String PACE_DH_GM_AES_CBC_CMAC_128 = PACE_DH_GM + ".2"; //$NON-NLS-1$

	public static final String PACE_DH_GM_AES_CBC_CMAC_192 = PACE_DH_GM + ".3"; //$NON-NLS-1$

	public static final String PACE_DH_GM_AES_CBC_CMAC_256 = PACE_DH_GM + ".4"; //$NON-NLS-1$

	public static final String PACE_ECDH_GM = PACE + ".2"; //$NON-NLS-1$

	public static final String PACE_ECDH_GM_3DES_CBC_CBC = PACE_ECDH_GM + ".1"; //$NON-NLS-1$

	public static final String PACE_ECDH_GM_AES_CBC_CMAC_128 = PACE_ECDH_GM + ".2"; //$NON-NLS-1$

	public static final String PACE_ECDH_GM_AES_CBC_CMAC_192 = PACE_ECDH_GM + ".3"; //$NON-NLS-1$

	public static final String PACE_ECDH_GM_AES_CBC_CMAC_256 = PACE_ECDH_GM + ".4"; //$NON-NLS-1$

	public static final String PACE_DH_IM = PACE + ".3"; //$NON-NLS-1$

	public static final String PACE_DH_IM_3DES_CBC_CBC = PACE_DH_IM + ".1"; //$NON-NLS-1$

	public static final String PACE_DH_IM_AES_CBC_CMAC_128 = PACE_DH_IM + ".2"; //$NON-NLS-1$

	public static final String PACE_DH_IM_AES_CBC_CMAC_192 = PACE_DH_IM + ".3"; //$NON-NLS-1$

	public static final String PACE_DH_IM_AES_CBC_CMAC_256 = PACE_DH_IM + ".4"; //$NON-NLS-1$

	public static final String PACE_ECDH_IM = PACE + ".4"; //$NON-NLS-1$

	public static final String PACE_ECDH_IM_3DES_CBC_CBC = PACE_ECDH_IM + ".1"; //$NON-NLS-1$

	public static final String PACE_ECDH_IM_AES_CBC_CMAC_128 = PACE_ECDH_IM + ".2"; //$NON-NLS-1$

	public static final String PACE_ECDH_IM_AES_CBC_CMAC_192 = PACE_ECDH_IM + ".3"; //$NON-NLS-1$

	public static final String PACE_ECDH_IM_AES_CBC_CMAC_256 = PACE_ECDH_IM + ".4"; //$NON-NLS-1$

}
