/*
 * Holds one C long, sized by the platform's C long size, in native memory; reads and writes go to
 * offset 0 of the handle, and the value constructor allocates before storing.
 */
package de.obvara.nativec.type;

import de.obvara.nativec.api.INativeHandle;

/**
 * A C long in native memory, passed as its pointer (long *): an in/out parameter.
 */
public class NativeLong extends NativeObject {

	public static final NativeMeta<NativeLong> META = new NativeMeta<>(NativeLong.class, clong(), NativeLong::new);

	public NativeLong() {
		super(clong());
	}

	public NativeLong(INativeHandle handle) {
		super(handle);
	}

	public NativeLong(long value) {
		this();
		setValue(value);
	}

	public int intValue() {
		// Keeps only the low 32 bits of the C long.
		return (int) longValue();
	}

	public long longValue() {
		return getNativeHandle().getCLong(0);
	}

	public void setValue(long value) {
		getNativeHandle().setCLong(0, value);
	}

	@Override
	public String toString() {
		return String.valueOf(longValue());
	}

}
