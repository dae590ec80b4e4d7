package de.obvara.service.container;

import de.obvara.service.api.IService;
import de.obvara.tools.functor.IArgs;

/**
 * A service as deployed in a container context: the service itself and its decorated form that
 * requests go through.
 */
public interface IServiceContainerService {

	/**
	 * The session may be null for a request without one.
	 */
	public IServiceContainerServiceRequest createServiceRequest(String name, IArgs args,
			IServiceContainerSession session);

	public IServiceContainerServiceResponse createServiceResponse();

	/**
	 * The service with all decorators around it.
	 */
	public IService getDecoratedService();

	public String getId();

	public IService getService();

	public IServiceContainerContext getServiceContainerContext();

}
