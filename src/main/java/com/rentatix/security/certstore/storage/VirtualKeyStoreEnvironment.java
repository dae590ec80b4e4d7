/*
 * Holds the process-wide virtual key store environment. get lazily creates and installs a
 * file-based one on first use, and set replaces it; setting null makes the next get create a fresh
 * one.
 */
package com.rentatix.security.certstore.storage;

import com.rentatix.security.certstore.storage.file.FileBasedVirtualKeyStoreEnvironment;

public class VirtualKeyStoreEnvironment {

	private static IVirtualKeyStoreEnvironment ACTIVE = null;

	static public IVirtualKeyStoreEnvironment get() {
		if (ACTIVE == null) {
			ACTIVE = new FileBasedVirtualKeyStoreEnvironment();
			((FileBasedVirtualKeyStoreEnvironment) ACTIVE).install();
		}
		return ACTIVE;
	}

	static public void set(IVirtualKeyStoreEnvironment virtualKeyStoreEnvironment) {
		ACTIVE = virtualKeyStoreEnvironment;
	}

}
