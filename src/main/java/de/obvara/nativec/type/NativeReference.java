package de.obvara.nativec.type;

import de.obvara.nativec.api.INativeHandle;

/**
 * A pointer in native memory, passed as its pointer (T **): native code stores the address of
 * an object of the referenced type there.
 */
public class NativeReference<T extends INativeObject> extends NativeObject {

	/**
	 * A fresh NULL reference to objects of type <code>meta</code>.
	 */
	public static <T extends INativeObject> NativeReference<T> create(NativeMeta<T> meta) {
		return new NativeReference<>(meta);
	}

	private final NativeMeta<T> meta;

	public NativeReference(NativeMeta<T> meta) {
		// Room for one pointer, zeroed, so the reference starts NULL.
		super(pointer());
		this.meta = meta;
	}

	/**
	 * The object referenced, null while the reference is NULL.
	 */
	public T getValue() {
		INativeHandle target = getNativeHandle().getPointer(0);
		// getPointer gives null for a stored NULL; isNull covers handles that report address 0.
		if (target == null || target.isNull()) {
			return null;
		}
		return meta.createNative(target);
	}

	public void setValue(T value) {
		// null stores a NULL pointer.
		getNativeHandle().setPointer(0, value == null ? null : value.getNativeHandle());
	}

}
