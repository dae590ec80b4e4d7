package de.obvara.service.container;

import de.obvara.service.api.IServiceResponse;

/**
 * A response inside a container; it is its own service response.
 */
public class ServiceContainerServiceResponse implements IServiceResponse, IServiceContainerServiceResponse {

	private Object value;

	@Override
	public IServiceResponse getServiceResponse() {
		// Returns itself, so a value set by any decorator or service is the value dispatch reads.
		return this;
	}

	@Override
	public synchronized Object getValue() {
		return value;
	}

	@Override
	public synchronized void setValue(Object value) {
		this.value = value;
	}
}
