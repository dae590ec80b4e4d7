package de.obvara.service.container;

import de.obvara.service.api.IServiceRequest;

/**
 * A request inside a container, bound to a session (or none).
 */
public interface IServiceContainerServiceRequest {

	public IServiceContainerSession getServiceContainerSession();

	public IServiceRequest getServiceRequest();

	/**
	 * The session can be replaced after the request is created.
	 */
	public void setServiceContainerSession(IServiceContainerSession session);

}
