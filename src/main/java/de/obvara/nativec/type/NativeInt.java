package de.obvara.nativec.type;

import de.obvara.nativec.api.INativeHandle;

/**
 * A C int in native memory, passed as its pointer (int *): an in/out parameter.
 */
public class NativeInt extends NativeObject {

	/**
	 * Fixed at 4 bytes, matching getInt and setInt.
	 */
	public static final NativeMeta<NativeInt> META = new NativeMeta<>(NativeInt.class, 4, NativeInt::new);

	public NativeInt() {
		super(4);
	}

	public NativeInt(INativeHandle handle) {
		super(handle);
	}

	/**
	 * Allocates zeroed memory, then writes value.
	 */
	public NativeInt(int value) {
		this();
		setValue(value);
	}

	public int intValue() {
		return getNativeHandle().getInt(0);
	}

	public void setValue(int value) {
		getNativeHandle().setInt(0, value);
	}

	@Override
	public String toString() {
		return String.valueOf(intValue());
	}

}
