package de.obvara.security.crl;

/**
 * Where and how a CRL is downloaded; the type ("HTTP", "LDAP") selects the
 * {@link IRemoteAccessor}.
 */
public interface IRemoteAccessInfo {

	/**
	 * CRL stores and reads back only the types "HTTP" and "LDAP"; entries of other types are
	 * dropped on reload.
	 */
	public String getType();
}
