/*
 * Declares lookup of extension handlers by OID string, and registration and removal of handler
 * objects.
 */
package de.obvara.security.extension;

/**
 * The extension handlers by OID.
 */
public interface IX509ExtensionRegistry {

	public IX509ExtensionHandler lookupExtensionHandler(String oid);

	public void registerExtensionHandler(IX509ExtensionHandler handler);

	public void unregisterExtensionHandler(IX509ExtensionHandler handler);
}
