package de.obvara.service.api;

/**
 * The response of a service invocation, holding the result value.
 */
public interface IServiceResponse {

	public Object getValue();

	/**
	 * The service sets the result here, and callers read it after invoke returns.
	 */
	public void setValue(Object value);

}
