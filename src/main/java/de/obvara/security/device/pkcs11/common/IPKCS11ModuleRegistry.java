/*
 * Contract for a registry of module descriptors: register, unregister, list the current set, or
 * clear them all.
 */
package de.obvara.security.device.pkcs11.common;

import java.util.List;

public interface IPKCS11ModuleRegistry {
	public void clear();

	public List<ModuleDescriptor> getModules();

	public void registerModule(ModuleDescriptor descriptor);

	public void unregisterModule(ModuleDescriptor descriptor);
}
