package de.obvara.security.device.pkcs11.common;

import de.obvara.tools.string.StringTools;

import javax.annotation.PostConstruct;

/**
 * You can create an instance of this installer in spring to make a PKCS11
 * module available to the runtime environment.
 * 
 */
public class PKCS11ModuleInstaller {

	/**
	 * The implementation specific path of the module. This is either the
	 * directory to scan for modules or the path of the DLL or so.
	 * 
	 * @see IPKCS11ModuleRegistry#registerModule(ModuleDescriptor)
	 */
	private String modulePath;

	/**
	 * A potential user readable module name. May be <code>null</code>.
	 * 
	 */
	private String moduleName;

	/**
	 * Create an uninitialized installer. modulePath and moduleName must be set
	 * [using spring injection].
	 */
	public PKCS11ModuleInstaller() {
		super();
	}

	public String getModuleName() {
		return moduleName;
	}

	public String getModulePath() {
		return modulePath;
	}

	/**
	 * The PKCS#11 module will be registered to be available to the
	 * environment's device providers. Call the method in the lifecycle method
	 * annotated with {@link PostConstruct} .
	 * 
	 */
	@PostConstruct
	public void install() {
		// Only checked when assertions are enabled; otherwise an empty path is registered as is.
		assert (!StringTools.isEmpty(modulePath));
		// An empty or null module name falls back to the path, because the registry keys
		// descriptors by name.
		String name = StringTools.isEmpty(getModuleName()) ? getModulePath()
				: getModuleName();
		// Registering under a name already present replaces that descriptor and fires a change
		// event with it as old value.
		PKCS11ModuleRegistry.get().registerModule(
				new ModuleDescriptor(name, getModulePath()));
	}

	public void setModuleName(String moduleName) {
		this.moduleName = moduleName;
	}

	public void setModulePath(String modulePath) {
		this.modulePath = modulePath;
	}

}
