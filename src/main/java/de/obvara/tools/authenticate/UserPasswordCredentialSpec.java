package de.obvara.tools.authenticate;

import java.util.Objects;

/**
 * Describes a wanted user/password credential, optionally with the user name known in
 * advance.
 */
public class UserPasswordCredentialSpec {

	private final String user;

	public UserPasswordCredentialSpec(String user) {
		this.user = user;
	}

	public String getUser() {
		return user;
	}

	@Override
	public boolean equals(Object obj) {
		// A null user equals only another spec with a null user; its hash is 0.
		return obj instanceof UserPasswordCredentialSpec
				&& Objects.equals(user, ((UserPasswordCredentialSpec) obj).user);
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(user);
	}
}
