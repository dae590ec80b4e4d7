package de.obvara.nativec.api;

/**
 * A loaded native library.
 */
public interface INativeLibrary {

	/**
	 * The exported function <code>name</code>, C calling convention.
	 */
	public INativeFunction getFunction(String name);

	/**
	 * The exported function <code>name</code> with the calling convention
	 * <code>callingConvention</code> (an <code>INativeFunction.CallingConvention*</code>).
	 */
	public INativeFunction getFunction(String name, Object callingConvention);

	/**
	 * The address of the exported variable <code>name</code>.
	 */
	public INativeHandle getGlobal(String name);

	/**
	 * The name of the library as the loader reports it.
	 */
	public String getName();

}
