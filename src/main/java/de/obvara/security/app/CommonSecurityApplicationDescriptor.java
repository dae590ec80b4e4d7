/*
 * Mutable descriptor filled through setters: it pairs an application type with its device provider
 * and validation policy. Each getter returns null until its setter has been called.
 */
package de.obvara.security.app;

import de.obvara.security.device.IDeviceProvider;

/**
 * The common, bean style {@link ISecurityApplicationDescriptor}.
 */
public class CommonSecurityApplicationDescriptor<T extends ISecurityApplication>
		implements ISecurityApplicationDescriptor<T> {

	private CommonSecurityApplicationPolicy<T> policy;

	private IDeviceProvider<?> provider;

	private Class<T> type;

	public CommonSecurityApplicationDescriptor() {
		super();
	}

	@Override
	public CommonSecurityApplicationPolicy<T> getPolicy() {
		return policy;
	}

	@Override
	public IDeviceProvider<?> getProvider() {
		return provider;
	}

	@Override
	public Class<T> getType() {
		return type;
	}

	public void setPolicy(CommonSecurityApplicationPolicy<T> policy) {
		this.policy = policy;
	}

	public void setProvider(IDeviceProvider<?> provider) {
		this.provider = provider;
	}

	public void setType(Class<T> type) {
		this.type = type;
	}

	@Override
	public String toString() {
		// An unset type prints as "descriptor ?", otherwise the fully qualified class name
		// follows.
		return "descriptor " + (type == null ? "?" : type.getName());
	}

}
