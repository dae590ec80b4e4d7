package de.obvara.service.common;

import de.obvara.service.api.IServiceResponse;

/**
 * A plain service response holding the result value.
 */
public class ServiceResponse implements IServiceResponse {

	/**
	 * Null until the service sets a result.
	 */
	private Object value;

	@Override
	public Object getValue() {
		return value;
	}

	@Override
	public void setValue(Object value) {
		this.value = value;
	}
}
