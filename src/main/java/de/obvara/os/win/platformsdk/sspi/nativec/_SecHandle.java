/*
 * Views an SSPI handle of two pointer-sized words, either allocated fresh at twice the platform
 * pointer size or placed over memory given as a handle.
 */
package de.obvara.os.win.platformsdk.sspi.nativec;

import de.obvara.nativec.api.INativeHandle;
import de.obvara.nativec.type.NativeMeta;
import de.obvara.nativec.type.NativeObject;

/**
 * The SSPI SecHandle (CredHandle, CtxtHandle): two ULONG_PTR values.
 */
public class _SecHandle extends NativeObject {

	public static final NativeMeta<_SecHandle> META = new NativeMeta<>(_SecHandle.class, 2 * pointer(),
			_SecHandle::new);

	public _SecHandle() {
		super(2 * pointer());
	}

	public _SecHandle(INativeHandle handle) {
		super(handle);
	}

	public boolean isNull() {
		// The second word starts one pointer size past the first.
		return getNativeHandle().getPointer(0) == null && getNativeHandle().getPointer(pointer()) == null;
	}

}
