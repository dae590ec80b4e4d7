package de.obvara.nativec.api;

/**
 * A function exported by a native library.
 * <p>
 * Arguments may be null (a NULL pointer), Java primitive wrappers, String (a C string), byte[]
 * (a pointer to a copy), {@link CLong}, {@link INativeHandle}, {@link INativeCallback} or native
 * objects of de.obvara.nativec.type (passed as their pointer). The return type is a primitive or
 * wrapper type, void, {@link CLong} or a native object type with a META (built over the returned
 * pointer).
 */
public interface INativeFunction {

	public static final Object CallingConventionCdecl = "cdecl"; //$NON-NLS-1$

	public static final Object CallingConventionStdcall = "stdcall"; //$NON-NLS-1$

	public String getName();

	/**
	 * Calls the function; returnType decides how the result is read: void, Void or null gives no
	 * result.
	 */
	public Object invoke(Class<?> returnType, Object[] arguments);

}
