package de.obvara.nativec.type;

import de.obvara.nativec.api.INativeHandle;
import de.obvara.nativec.api.NativeInterface;

import java.nio.charset.Charset;

/**
 * A NUL terminated C string (char *).
 */
public class NativeString extends NativeObject {

	/**
	 * Size 0: strings are viewed through a pointer; META.createNative() gives 1 zeroed byte, an
	 * empty string.
	 */
	public static final NativeMeta<NativeString> META = new NativeMeta<>(NativeString.class, 0, NativeString::new);

	/**
	 * A copy of <code>value</code> in fresh native memory (platform encoding).
	 */
	public static NativeString create(String value) {
		// A null value throws NullPointerException.
		byte[] bytes = value.getBytes(Charset.defaultCharset());
		// One extra byte for the terminating NUL; allocate zeroes it, so it isn't written.
		INativeHandle handle = NativeInterface.get().allocate(bytes.length + 1);
		handle.setByteArray(0, bytes, 0, bytes.length);
		return new NativeString(handle);
	}

	public NativeString(INativeHandle handle) {
		super(handle);
	}

	/**
	 * The string, null for a NULL pointer.
	 */
	public String stringValue() {
		if (getNativeHandle() == null || getNativeHandle().isNull()) {
			return null;
		}
		return getNativeHandle().getString(0);
	}

	@Override
	public String toString() {
		return stringValue();
	}

}
