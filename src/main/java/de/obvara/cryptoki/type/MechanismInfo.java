/*
 * Holds a mechanism's smallest and largest key size and its flags, and writes them in that order
 * into native memory at a given address.
 */
package de.obvara.cryptoki.type;

import de.obvara.nativec.api.INativeHandle;

/**
 * CK_MECHANISM_INFO: key sizes and flags of a mechanism.
 */
public class MechanismInfo {

	public static void toNative(long p, MechanismInfo info) {
		if (p == 0 || info == null) {
			return;
		}
		// Three entries, one per field. A zero address or a null info has already returned before
		// this point.
		int[] layout = CK.layout(CK.ul(), CK.ul(), CK.ul());
		INativeHandle handle = CK.handle(p);
		// Each int is widened to long with sign extension, so a negative size stays negative.
		handle.setCLong(layout[0], info.minKeySize);
		handle.setCLong(layout[1], info.maxKeySize);
		handle.setCLong(layout[2], info.flags);
	}

	private int minKeySize;

	private int maxKeySize;

	private int flags;

	public int getFlags() {
		return flags;
	}

	public int getMaxKeySize() {
		return maxKeySize;
	}

	public int getMinKeySize() {
		return minKeySize;
	}

	public void setFlags(int flags) {
		this.flags = flags;
	}

	public void setMaxKeySize(int maxKeySize) {
		this.maxKeySize = maxKeySize;
	}

	public void setMinKeySize(int minKeySize) {
		this.minKeySize = minKeySize;
	}

}
