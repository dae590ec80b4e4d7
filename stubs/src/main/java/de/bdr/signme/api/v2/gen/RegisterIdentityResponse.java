// Stand-in for the sign-me SDK (de.bdr.signme) API v2 data class RegisterIdentityResponse.
package de.bdr.signme.api.v2.gen;

/**
 * Answer to a registration: the username registered.
 */
public class RegisterIdentityResponse {

	private String username;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}
}
