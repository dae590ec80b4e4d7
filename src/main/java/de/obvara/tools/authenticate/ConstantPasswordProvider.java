/*
 * Returns the same password on every call; a char array is wrapped with Secret.hide once at
 * construction, and a null array leaves the password null.
 */
package de.obvara.tools.authenticate;

import de.obvara.tools.crypto.Secret;

/**
 * Answers always the same password, given when created.
 */
public class ConstantPasswordProvider implements IPasswordProvider {

	private final Secret password;

	public ConstantPasswordProvider(char[] password) {
		this.password = password == null ? null : Secret.hide(password);
	}

	public ConstantPasswordProvider(Secret password) {
		this.password = password;
	}

	@Override
	public Secret getPassword() {
		return password;
	}
}
