package de.obvara.security.device.common;

import de.obvara.security.device.IPrincipal;
import de.obvara.security.device.IX509Principal;

/**
 * A wrapper to both read and work with IPrincipals
 * in a controlled way.
 */
public class PrincipalWrapper {

	/**
	 * X509 principals get the richer wrapper, so scripts can use certificate and key usage
	 * accessors.
	 */
	public static PrincipalWrapper create(final IPrincipal principal) {
		if (principal instanceof IX509Principal) {
			return new X509PrincipalWrapper(principal);
		}
		return new PrincipalWrapper(principal);
	}

	// the clients idea of a principal
	private final IPrincipal principal;

	protected PrincipalWrapper(final IPrincipal principal) {
		super();
		this.principal = principal;
	}

	protected IPrincipal getPrincipal() {
		return principal;
	}

}
