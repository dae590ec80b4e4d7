package de.obvara.pdf.crypt;

import java.util.Map;

/**
 * Holds the password provider used to open encrypted documents: one for the whole program, and
 * one that a single load can pass in its arguments.
 */
public final class PasswordProvider {

	/**
	 * The argument key under which a load finds its own provider.
	 */
	public static final String ARG_PASSWORD_PROVIDER = "passwordProvider"; //$NON-NLS-1$

	/**
	 * Read and written only through the synchronized get and set, so all access holds the class
	 * lock.
	 */
	private static IPasswordProvider active;

	/**
	 * The provider of the program, or null.
	 */
	public static synchronized IPasswordProvider get() {
		return active;
	}

	/**
	 * The provider given in the arguments, else the provider of the program.
	 */
	public static IPasswordProvider getPasswordProvider(Map args) {
		if (args != null) {
			Object provider = args.get(ARG_PASSWORD_PROVIDER);
			// A value of another type under the key is ignored, and the provider of the program is
			// used.
			if (provider instanceof IPasswordProvider) {
				return (IPasswordProvider) provider;
			}
		}
		return get();
	}

	/**
	 * Sets the provider of the program.
	 */
	public static synchronized void set(IPasswordProvider provider) {
		active = provider;
	}

	/**
	 * Puts a provider into the arguments of a load.
	 */
	public static void setPasswordProvider(Map args, IPasswordProvider provider) {
		// args must be a mutable, non-null map, else put throws.
		args.put(ARG_PASSWORD_PROVIDER, provider);
	}

	private PasswordProvider() {
	}
}
