/*
 * Holds the operation name and the arguments for one service call. A null argument set is replaced
 * by a fresh Args.create() set. The name may be null: ServiceTools passes null when a call has no
 * operation part.
 */
package de.obvara.service.common;

import de.obvara.service.api.IServiceRequest;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;

/**
 * A plain service request: an operation name and its arguments.
 */
public class ServiceRequest implements IServiceRequest {

	private final IArgs args;

	private final String name;

	public ServiceRequest(String name, IArgs args) {
		this.name = name;
		this.args = args == null ? Args.create() : args;
	}

	@Override
	public IArgs getArgs() {
		return args;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		return "ServiceRequest " + name; //$NON-NLS-1$
	}
}
