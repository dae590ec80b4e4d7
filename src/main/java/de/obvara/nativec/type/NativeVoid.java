/*
 * Views memory at an untyped address; it adds no accessors, and its META declares a size of 0.
 */
package de.obvara.nativec.type;

import de.obvara.nativec.api.INativeHandle;

/**
 * An untyped pointer (void *).
 */
public class NativeVoid extends NativeObject {

	public static final NativeMeta<NativeVoid> META = new NativeMeta<>(NativeVoid.class, 0, NativeVoid::new);

	public NativeVoid(INativeHandle handle) {
		super(handle);
	}

}
