/*
 * Holds a service name and its init arguments, both fixed at construction.
 */
package de.obvara.service.common;

import de.obvara.service.api.IServiceConfig;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;

/**
 * A plain service configuration.
 */
public class ServiceConfig implements IServiceConfig {

	private final IArgs args;

	private final String serviceName;

	public ServiceConfig(String serviceName, IArgs args) {
		this.serviceName = serviceName;
		// A null args is replaced by Args.create(), so getArgs never hands back the null that was
		// passed in.
		this.args = args == null ? Args.create() : args;
	}

	@Override
	public IArgs getArgs() {
		return args;
	}

	@Override
	public String getServiceName() {
		return serviceName;
	}
}
