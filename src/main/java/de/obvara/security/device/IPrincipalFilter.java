package de.obvara.security.device;

/**
 * Selects {@link IPrincipal}s, e.g. when listing a device's principals.
 */
public interface IPrincipalFilter {

	/**
	 * Returns true to keep the principal in the selection.
	 */
	public boolean accept(IPrincipal principal);

}
