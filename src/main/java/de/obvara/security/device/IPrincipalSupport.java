package de.obvara.security.device;

/**
 * An object acting for an {@link IPrincipal}.
 */
public interface IPrincipalSupport {

	/**
	 * The principal this object acts for.
	 */
	public IPrincipal getPrincipal();

}
