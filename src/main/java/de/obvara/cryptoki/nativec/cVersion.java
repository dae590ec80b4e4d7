/*
 * Reads and writes a CK_VERSION in place through its native handle: the major version is the byte
 * at offset 0 and the minor version the byte at offset 1.
 */
package de.obvara.cryptoki.nativec;

import de.obvara.nativec.api.INativeHandle;
import de.obvara.nativec.type.NativeMeta;
import de.obvara.nativec.type.NativeObject;

/**
 * The native CK_VERSION structure: two bytes, major and minor.
 */
public class cVersion extends NativeObject {

	/**
	 * The metadata gives the structure size as 2 bytes and builds instances from a handle with the
	 * constructor.
	 */
	public static final NativeMeta<cVersion> META = new NativeMeta<>(cVersion.class, 2, cVersion::new);

	public cVersion(INativeHandle handle) {
		super(handle);
	}

	public byte getMajor() {
		return getNativeHandle().getByte(0);
	}

	public byte getMinor() {
		return getNativeHandle().getByte(1);
	}

	public void setMajor(byte major) {
		getNativeHandle().setByte(0, major);
	}

	public void setMinor(byte minor) {
		getNativeHandle().setByte(1, minor);
	}

}
