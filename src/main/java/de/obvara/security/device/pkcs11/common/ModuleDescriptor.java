package de.obvara.security.device.pkcs11.common;

import de.obvara.security.pkcs11.PKCS11Module;
import de.obvara.tools.attribute.Attribute;
import de.obvara.tools.attribute.AttributeMap;
import de.obvara.tools.attribute.IAttributeSupport;

import java.io.IOException;

/**
 * A descriptor for a PKCS#11 module.
 * 
 * 
 */
public class ModuleDescriptor implements IAttributeSupport {
	protected static final Attribute ATTR_DESCRIPTOR = new Attribute(
			"descriptor");

	/**
	 * Returns the descriptor attached to the module, creating and attaching one named after the
	 * module name when none exists, so repeated calls give the same object.
	 */
	public static ModuleDescriptor get(PKCS11Module module) {
		ModuleDescriptor descriptor = (ModuleDescriptor) module
				.getAttribute(ATTR_DESCRIPTOR);
		if (descriptor == null) {
			descriptor = new ModuleDescriptor(module.getModuleName(),
					module.getModuleName());
			module.setAttribute(ATTR_DESCRIPTOR, descriptor);
		}
		return descriptor;
	}

	/**
	 * The implementation specific path of the module. This is either the
	 * directory to scan for modules or the path of the DLL or so.
	 */
	private String modulePath;

	/**
	 * A potential user readable module name. May be left empty.
	 * 
	 */
	private String name;

	/**
	 * Should the registry search for additional modules if this module is
	 * removed from the configuration temporarily?
	 * 
	 */
	private boolean autoRefresh;

	/**
	 * A PKCS11 module created specially for this descriptor.
	 */
	private PKCS11Module module;

	private final AttributeMap attributes = new AttributeMap();

	public ModuleDescriptor() {
	}

	public ModuleDescriptor(String name, String modulePath) {
		super();
		this.name = name;
		this.modulePath = modulePath;
	}

	/**
	 * Creates the module at most once per descriptor; call reset() before creating again,
	 * otherwise this throws IllegalStateException.
	 */
	public PKCS11Module createModule() throws IOException {
		if (module != null) {
			throw new IllegalStateException("module already created");
		}
		module = PKCS11Module.create(getModulePath());
		// Back-links the module to this descriptor so get(module) finds this instance instead of
		// building a fresh one.
		module.setAttribute(ATTR_DESCRIPTOR, this);
		return module;
	}

	public Object getAttribute(Object key) {
		return attributes.getAttribute(key);
	}

	public PKCS11Module getModule() {
		return module;
	}

	public String getModulePath() {
		return modulePath;
	}

	public String getName() {
		return name;
	}

	public boolean isAutoRefresh() {
		return autoRefresh;
	}

	public Object removeAttribute(Object key) {
		return attributes.removeAttribute(key);
	}

	/**
	 * Drops the module reference only; it does not finalise the module, so callers finalise it
	 * first.
	 */
	public void reset() {
		module = null;
	}

	public Object setAttribute(Object key, Object value) {
		return attributes.setAttribute(key, value);
	}

	public void setAutoRefresh(boolean autoRefresh) {
		this.autoRefresh = autoRefresh;
	}

	public void setModulePath(String modulePath) {
		this.modulePath = modulePath;
	}

	public void setName(String name) {
		this.name = name;
	}
}
