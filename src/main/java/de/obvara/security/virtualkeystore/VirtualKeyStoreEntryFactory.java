/*
 * Looks up the IVirtualKeyStoreEntryFactory that AdapterTools supplies for a given key store.
 */
package de.obvara.security.virtualkeystore;

import de.obvara.tools.adapter.AdapterTools;

public class VirtualKeyStoreEntryFactory {

	public static IVirtualKeyStoreEntryFactory get(final IVirtualKeyStore store) {
		return (IVirtualKeyStoreEntryFactory) AdapterTools.getAdapter(
				store, IVirtualKeyStoreEntryFactory.class, null);
	}
}
