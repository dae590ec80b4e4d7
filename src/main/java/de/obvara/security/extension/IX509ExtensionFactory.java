package de.obvara.security.extension;

/**
 * Creates the typed extension for an OID from its value.
 */
public interface IX509ExtensionFactory {

	/**
	 * @param value
	 *            the DER encoded extension value, or null for an empty extension
	 */
	public IX509Extension create(String oid, byte[] value);
}
