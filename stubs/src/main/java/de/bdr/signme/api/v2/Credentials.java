// Stand-in for the sign-me SDK (de.bdr.signme) API v2 class Credentials.
package de.bdr.signme.api.v2;

/**
 * The credentials an application provider logs in with: role, username and password.
 */
public class Credentials {

	private final String role;

	private final String username;

	private final String password;

	Credentials(String role, String username, String password) {
		this.role = role;
		this.username = username;
		this.password = password;
	}

	public String getRole() {
		return role;
	}

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}
}
