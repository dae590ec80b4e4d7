/*
 * Views an 8 byte signed value in native memory, read and written whole at offset 0; the
 * no-argument constructor allocates the 8 bytes, and the other constructor places the view over
 * given memory.
 */
package de.obvara.os.win.platformsdk.winnt.nativec;

import de.obvara.nativec.api.INativeHandle;
import de.obvara.nativec.type.NativeMeta;
import de.obvara.nativec.type.NativeObject;

/**
 * The Windows LARGE_INTEGER union (a signed 64 bit value, e.g. a TimeStamp).
 */
public class _LARGE_INTEGER extends NativeObject {

	public static final NativeMeta<_LARGE_INTEGER> META = new NativeMeta<>(_LARGE_INTEGER.class, 8,
			_LARGE_INTEGER::new);

	public _LARGE_INTEGER() {
		super(8);
	}

	public _LARGE_INTEGER(INativeHandle handle) {
		super(handle);
	}

	public long getQuadPart() {
		return getNativeHandle().getLong(0);
	}

	public void setQuadPart(long value) {
		getNativeHandle().setLong(0, value);
	}

}
