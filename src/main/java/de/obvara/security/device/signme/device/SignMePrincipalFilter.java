/*
 * Accepts only SignMePrincipal instances whose username matches the one set, if any, and then
 * defers to an optional nested filter. SignMeDevice.listPrincipals reads the username to decide
 * which user to query, and it calls accept on each principal it builds.
 */
package de.obvara.security.device.signme.device;

import de.obvara.security.device.IPrincipal;
import de.obvara.security.device.IPrincipalFilter;

/**
 * Selects the {@link SignMePrincipal}s of a user, optionally restricted further
 * by another filter.
 */
public class SignMePrincipalFilter implements IPrincipalFilter {

	private String username;

	private IPrincipalFilter filter;

	public SignMePrincipalFilter() {
		super();
	}

	public SignMePrincipalFilter(String username, IPrincipalFilter filter) {
		super();
		this.username = username;
		this.filter = filter;
	}

	@Override
	public boolean accept(IPrincipal principal) {
		// Principals of any other type are rejected before the username is read.
		if (!(principal instanceof SignMePrincipal)) {
			return false;
		}
		// A null username lets any user through; otherwise the match uses case-sensitive equals.
		if (username != null && !username.equals(((SignMePrincipal) principal).getUsername())) {
			return false;
		}
		// A null nested filter accepts everything that passed the checks above.
		return filter == null || filter.accept(principal);
	}

	public IPrincipalFilter getFilter() {
		return filter;
	}

	public String getUsername() {
		return username;
	}

	public void setFilter(IPrincipalFilter filter) {
		this.filter = filter;
	}

	public void setUsername(String username) {
		this.username = username;
	}

}
