/*
 * Writes an Info into a native block at address p. toNative does nothing for a zero address or a
 * null info. Otherwise it writes the five fields in declaration order, each at the layout entry
 * with the same index.
 */
package de.obvara.cryptoki.type;

import de.obvara.nativec.api.INativeHandle;

/**
 * CK_INFO: the Cryptoki version, manufacturer, flags, description and version of the library.
 */
public class Info {

	public static void toNative(long p, Info info) {
		if (p == 0 || info == null) {
			return;
		}
		// The entries follow the field order. Each -32 goes with the width 32 passed to
		// CK.putString below, so a change of a field width must change both.
		int[] layout = CK.layout(2, -32, CK.ul(), -32, 2);
		INativeHandle handle = CK.handle(p);
		CK.putVersion(handle, layout[0], info.cryptokiVersion);
		CK.putString(handle, layout[1], info.manufacturerId, 32);
		// flags is an int widened to long with sign extension, so a flag in bit 31 is written as a
		// negative value.
		handle.setCLong(layout[2], info.flags);
		CK.putString(handle, layout[3], info.libraryDescription, 32);
		CK.putVersion(handle, layout[4], info.libraryVersion);
	}

	private Version cryptokiVersion;

	private String manufacturerId;

	private int flags;

	private String libraryDescription;

	private Version libraryVersion;

	public Version getCryptokiVersion() {
		return cryptokiVersion;
	}

	public int getFlags() {
		return flags;
	}

	public String getLibraryDescription() {
		return libraryDescription;
	}

	public Version getLibraryVersion() {
		return libraryVersion;
	}

	public String getManufacturerId() {
		return manufacturerId;
	}

	public void setCryptokiVersion(Version cryptokiVersion) {
		this.cryptokiVersion = cryptokiVersion;
	}

	public void setFlags(int flags) {
		this.flags = flags;
	}

	public void setLibraryDescription(String libraryDescription) {
		this.libraryDescription = libraryDescription;
	}

	public void setLibraryVersion(Version libraryVersion) {
		this.libraryVersion = libraryVersion;
	}

	public void setManufacturerId(String manufacturerId) {
		this.manufacturerId = manufacturerId;
	}

}
