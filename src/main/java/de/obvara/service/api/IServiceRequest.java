package de.obvara.service.api;

import de.obvara.tools.functor.IArgs;

/**
 * A request to a service: the name of the operation and its arguments.
 */
public interface IServiceRequest {

	public IArgs getArgs();

	/**
	 * The operation name. It is null for a call of "service" without an operation.
	 */
	public String getName();

}
