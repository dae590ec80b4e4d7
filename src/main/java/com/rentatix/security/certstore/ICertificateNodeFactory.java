package com.rentatix.security.certstore;

import de.obvara.security.virtualkeystore.IVirtualKeyStoreEntry;

/**
 * Creates nodes that fit into a certificate library container of a given storage.
 */
public interface ICertificateNodeFactory {

	/**
	 * The store looks up the factory for a given parent, so new groups match that parent's
	 * storage.
	 */
	public IMutableCertificateContainerNode createContainerNode();

	public IX509CertificateNode createEntryNode(IVirtualKeyStoreEntry entry);
}
