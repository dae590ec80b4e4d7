/*
 * Holds a named call with its args and the container session it runs in. The request is its own
 * service request, so getServiceRequest returns this object. The session can be replaced after
 * construction, so its getter and setter both synchronize on the request.
 */
package de.obvara.service.container;

import de.obvara.service.api.IServiceRequest;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;

/**
 * A request inside a container; it is its own service request.
 */
public class ServiceContainerServiceRequest implements IServiceRequest, IServiceContainerServiceRequest {

	private final IArgs args;

	private final String name;

	private IServiceContainerSession session;

	public ServiceContainerServiceRequest(String name, IArgs args, IServiceContainerSession session) {
		this.name = name;
		// A null args becomes a fresh empty Args, so getArgs never returns null.
		this.args = args == null ? Args.create() : args;
		this.session = session;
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
	public synchronized IServiceContainerSession getServiceContainerSession() {
		return session;
	}

	@Override
	public IServiceRequest getServiceRequest() {
		return this;
	}

	@Override
	public synchronized void setServiceContainerSession(IServiceContainerSession session) {
		this.session = session;
	}
}
