/*
 * Holds a user name and its password secret, both fixed at construction and neither checked for
 * null.
 */
package de.obvara.tools.authenticate;

import de.obvara.tools.crypto.Secret;

/**
 * A user name with its password.
 */
public class UserPasswordCredential implements ICredential {

	private final String user;

	private final Secret secret;

	public UserPasswordCredential(String user, Secret secret) {
		this.user = user;
		this.secret = secret;
	}

	public Secret getPassword() {
		return secret;
	}

	public Secret getSecret() {
		return secret;
	}

	public String getUser() {
		return user;
	}

	@Override
	public String toString() {
		// Only the user name goes into the text, so the secret is left out of logs.
		return "UserPasswordCredential " + user;
	}
}
