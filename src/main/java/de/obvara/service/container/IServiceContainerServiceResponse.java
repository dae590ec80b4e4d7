package de.obvara.service.container;

import de.obvara.service.api.IServiceResponse;

/**
 * A response inside a container.
 */
public interface IServiceContainerServiceResponse {

	/**
	 * The value set on this response is what dispatch returns.
	 */
	public IServiceResponse getServiceResponse();

}
