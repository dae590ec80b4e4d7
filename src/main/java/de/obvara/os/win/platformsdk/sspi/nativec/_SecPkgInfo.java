/*
 * Reads a SecPkgInfo filled by native code; its fields are read in place through the handle, and
 * the two strings through the pointers stored in the structure.
 */
package de.obvara.os.win.platformsdk.sspi.nativec;

import de.obvara.nativec.api.INativeHandle;
import de.obvara.nativec.type.NativeMeta;
import de.obvara.nativec.type.NativeObject;

/**
 * The SSPI SecPkgInfoA structure: capabilities, version, RPC id, maximum token size, name and
 * comment of a security package.
 */
public class _SecPkgInfo extends NativeObject {

	/**
	 * Four fixed fields, then two pointers; with 8 byte pointers the offsets are 0, 4, 6, 8, 16
	 * and 24, and the size is 32.
	 */
	private static final int[] LAYOUT = layout(4, 2, 2, 4, pointer(), pointer());

	public static final NativeMeta<_SecPkgInfo> META = new NativeMeta<>(_SecPkgInfo.class, LAYOUT[6],
			_SecPkgInfo::new);

	public _SecPkgInfo(INativeHandle handle) {
		super(handle);
	}

	public int getCapabilities() {
		return getNativeHandle().getInt(LAYOUT[0]);
	}

	public String getComment() {
		INativeHandle comment = getNativeHandle().getPointer(LAYOUT[5]);
		return comment == null ? null : comment.getString(0);
	}

	public int getMaxToken() {
		return getNativeHandle().getInt(LAYOUT[3]);
	}

	public String getName() {
		INativeHandle name = getNativeHandle().getPointer(LAYOUT[4]);
		return name == null ? null : name.getString(0);
	}

	public short getVersion() {
		return getNativeHandle().getShort(LAYOUT[1]);
	}

}
