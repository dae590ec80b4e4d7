package de.obvara.security.ldap;

/**
 * LDAP attribute names of X.509 objects in a directory (RFC 4523); the ";binary" forms are
 * listed first because directories return the DER values under them.
 */
public class X509Directory {

	public static final String ATTR_AUTHORITY_REVOCATION_LIST = "authorityRevocationList"; //$NON-NLS-1$

	/**
	 * Each _ALL array holds the ";binary" name first and the plain name second.
	 */
	public static final String[] ATTR_AUTHORITY_REVOCATION_LIST_ALL = new String[] {
			ATTR_AUTHORITY_REVOCATION_LIST + ";binary", ATTR_AUTHORITY_REVOCATION_LIST }; //$NON-NLS-1$

	public static final String ATTR_CA_CERTIFICATE = "cACertificate"; //$NON-NLS-1$

	public static final String[] ATTR_CA_CERTIFICATE_ALL = new String[] { ATTR_CA_CERTIFICATE + ";binary", //$NON-NLS-1$
			ATTR_CA_CERTIFICATE };

	public static final String ATTR_CERTIFICATE_REVOCATION_LIST = "certificateRevocationList"; //$NON-NLS-1$

	public static final String[] ATTR_CERTIFICATE_REVOCATION_LIST_ALL = new String[] {
			ATTR_CERTIFICATE_REVOCATION_LIST + ";binary", ATTR_CERTIFICATE_REVOCATION_LIST }; //$NON-NLS-1$

	/**
	 * There is no _ALL array for this attribute, only the plain name.
	 */
	public static final String ATTR_DELTA_REVOCATION_LIST = "deltaRevocationList"; //$NON-NLS-1$

	public static final String ATTR_USER_CERTIFICATE = "userCertificate"; //$NON-NLS-1$

	public static final String[] ATTR_USER_CERTIFICATE_ALL = new String[] { ATTR_USER_CERTIFICATE + ";binary", //$NON-NLS-1$
			ATTR_USER_CERTIFICATE };

	/**
	 * Holds constants only and is never instantiated.
	 */
	private X509Directory() {
	}
}
