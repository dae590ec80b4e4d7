package de.obvara.security.virtualkeystore;

/**
 * Kept for older configuration that still carries a password property; the value is dropped.
 */
public class KeyStoreResolver extends JKSResolver {

	public KeyStoreResolver() {
		super();
	}

	public KeyStoreResolver(String path, String alias) {
		super(path, alias);
	}

	/**
	 * The password is not kept.
	 * 
	 * @return always null.
	 */
	public String getPassword() {
		return null;
	}

	/**
	 * The password is ignored.
	 * 
	 * @param password
	 *            Value of property password.
	 */
	public void setPassword(String password) {
	}

}
