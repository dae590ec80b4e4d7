package de.obvara.service.api;

import de.obvara.tools.functor.IArgs;

/**
 * The configuration a service is initialized with: its name and init arguments.
 */
public interface IServiceConfig {

	public IArgs getArgs();

	/**
	 * Becomes the service id when no id was set or configured.
	 */
	public String getServiceName();

}
