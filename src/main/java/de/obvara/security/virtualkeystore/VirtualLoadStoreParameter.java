/*
 * Wraps a VirtualKeyStore and a type string so they can be passed where a
 * KeyStore.LoadStoreParameter is expected; it carries no protection parameter, and both values are
 * set at construction and only read afterwards.
 */
package de.obvara.security.virtualkeystore;

import java.security.KeyStore;

public class VirtualLoadStoreParameter implements
		java.security.KeyStore.LoadStoreParameter {

	private VirtualKeyStore keyStore;
	private String type;

	public VirtualLoadStoreParameter(VirtualKeyStore keyStore) {
		// Without an explicit type, the string "any" is stored.
		this(keyStore, "any"); //$NON-NLS-1$
	}

	/**
	 * @param keyStore
	 * @param type
	 */
	public VirtualLoadStoreParameter(VirtualKeyStore keyStore, String type) {
		super();
		this.keyStore = keyStore;
		this.type = type;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.security.KeyStore.LoadStoreParameter#getProtectionParameter()
	 */
	public KeyStore.ProtectionParameter getProtectionParameter() {
		return null;
	}

	/**
	 * @return Returns the keyStore.
	 */
	public VirtualKeyStore getKeyStore() {
		return keyStore;
	}

	/**
	 * @return Returns the type.
	 */
	public String getType() {
		return type;
	}

}
