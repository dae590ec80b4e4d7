package de.obvara.security.device.pkcs11.common;

/**
 * A simple frequently called nearly obsolete module registry. In a new
 * programming environment (such as spring, apache cxf etc.), programmers are
 * advised to register PKCS#11 Modules in the respective configuration
 * infrastructure and use {@link IPKCS11ModuleRegistry} directly.
 * 
 * 
 */
public class PKCS11ModuleRegistry {
	private static IPKCS11ModuleRegistry Active;

	/**
	 * Lazily creates and starts a standard registry on first use unless one was set before; not
	 * synchronized, so concurrent first calls may each create one.
	 */
	public static IPKCS11ModuleRegistry get() {
		if (Active == null) {
			StandardPKCS11ModuleRegistry result = new StandardPKCS11ModuleRegistry();
			result.start();
			set(result);
		}
		return Active;
	}

	/**
	 * Replaces the active registry; modules in the previous registry are not moved or stopped.
	 */
	public static void set(IPKCS11ModuleRegistry registry) {
		Active = registry;
	}

}
