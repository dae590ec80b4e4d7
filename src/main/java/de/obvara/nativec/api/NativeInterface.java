package de.obvara.nativec.api;

/**
 * Entry to native code: loads libraries, wraps addresses, allocates memory and turns
 * {@link ICallback}s into native function pointers. The one instance works over JNA; it is
 * loaded by name, so this API compiles and loads without JNA (then {@link #get()} fails).
 */
public abstract class NativeInterface {

	/**
	 * Set once by get() and kept for the process.
	 */
	private static NativeInterface Unique;

	public static final String IMPLEMENTATION = "de.obvara.nativec.api.JNANativeInterface"; //$NON-NLS-1$

	/**
	 * Synchronized so only one instance is created. A failed load isn't stored, so each call tries
	 * again.
	 */
	public static synchronized NativeInterface get() {
		if (Unique == null) {
			try {
				// Loaded by name so JNA is only linked here; LinkageError covers a missing JNA.
				Unique = (NativeInterface) Class.forName(IMPLEMENTATION).getDeclaredConstructor().newInstance();
			} catch (ReflectiveOperationException | LinkageError e) {
				throw new UnsupportedOperationException("native interface not available", e); //$NON-NLS-1$
			}
		}
		return Unique;
	}

	/**
	 * Fresh native memory of <code>size</code> bytes, set to 0. It is released when the handle is
	 * no longer reachable.
	 */
	public abstract INativeHandle allocate(int size);

	public abstract INativeCallback createCallback(ICallback callback);

	/**
	 * The handle for the address <code>address</code>.
	 */
	public abstract INativeHandle createHandle(long address);

	/**
	 * Load the library <code>name</code>: a short name (mapped to the platform's file name and
	 * searched on the library path) or a file path.
	 */
	public abstract INativeLibrary createLibrary(String name);

	/** The size of a C long in bytes. */
	public abstract int getCLongSize();

	/** The size of a pointer in bytes. */
	public abstract int getPointerSize();

	/** The size of a C wchar_t in bytes. */
	public abstract int getWideCharSize();

}
