package de.obvara.nativec.type;

import de.obvara.nativec.api.INativeHandle;
import de.obvara.nativec.api.NativeInterface;

import java.util.function.Function;

/**
 * The description of a native type: its size and how a Java view is built over memory of that
 * type. Native types publish theirs as static field <code>META</code>.
 */
public class NativeMeta<T extends INativeObject> {

	private final Class<T> nativeClass;

	/**
	 * Bytes allocated by createNative(); 0 for types that only view memory, where allocate still
	 * gives 1 byte.
	 */
	private final int size;

	/**
	 * Builds the view over a handle; usually the type's (INativeHandle) constructor.
	 */
	private final Function<INativeHandle, T> factory;

	public NativeMeta(Class<T> nativeClass, int size, Function<INativeHandle, T> factory) {
		super();
		this.nativeClass = nativeClass;
		this.size = size;
		this.factory = factory;
	}

	/**
	 * A view on fresh (zeroed) memory of this type.
	 */
	public T createNative() {
		return factory.apply(NativeInterface.get().allocate(size));
	}

	/**
	 * A view on the memory at <code>handle</code>; null for null.
	 */
	public T createNative(INativeHandle handle) {
		// Only null gives null; a NULL handle still gets a view.
		if (handle == null) {
			return null;
		}
		return factory.apply(handle);
	}

	public Class<T> getNativeClass() {
		return nativeClass;
	}

	/**
	 * The size in bytes.
	 */
	public int getSize() {
		return size;
	}

	@Override
	public String toString() {
		return "NativeMeta[" + nativeClass.getName() + "," + size + "]"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

}
