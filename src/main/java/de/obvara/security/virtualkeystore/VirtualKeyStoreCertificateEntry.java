/*
 * A virtual key store certificate entry, optionally marked as trusted when it is constructed.
 */
package de.obvara.security.virtualkeystore;

public class VirtualKeyStoreCertificateEntry extends CommonVirtualKeyStoreEntry
		implements IVirtualKeyStoreCertificateEntry {

	public VirtualKeyStoreCertificateEntry() {
		super();
	}

	public VirtualKeyStoreCertificateEntry(boolean trusted) {
		super(trusted);
	}

}
