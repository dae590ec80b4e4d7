// Stand-in for the sign-me SDK (de.bdr.signme) API v2 data class IdentitySelector.
package de.bdr.signme.api.v2.gen;

/**
 * Selects an identity by username.
 */
public class IdentitySelector {

	private String username;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}
}
