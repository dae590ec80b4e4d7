package de.obvara.service.common;

import de.obvara.service.api.ServiceException;

/**
 * Thrown by a decorator to end the processing of a request early; the value becomes the result.
 */
public class ServiceBreakException extends ServiceException {

	private static final long serialVersionUID = 1L;

	/**
	 * Transient, so the value is not serialized and is null after deserialization.
	 */
	private final transient Object value;

	public ServiceBreakException(Object value) {
		super("service break");
		this.value = value;
	}

	public Object getValue() {
		return value;
	}

}
