package de.obvara.nativec.api;

/**
 * A Java function native code may call: it names its calling convention (one of the
 * <code>INativeFunction.CallingConvention*</code> constants) and its parameter and return types
 * (Java wrapper types, {@link CLong}, String or the native types of de.obvara.nativec.type).
 * Use {@link NativeInterface#createCallback(ICallback)} to get the native function pointer.
 */
public interface ICallback {

	public Object getCallingConvention();

	public Class<?>[] getParameterTypes();

	public Class<?> getReturnType();

	/**
	 * Called from native code with each argument converted to its parameter type; the result is
	 * converted back to the return type.
	 */
	public Object invoke(Object[] arguments);

}
