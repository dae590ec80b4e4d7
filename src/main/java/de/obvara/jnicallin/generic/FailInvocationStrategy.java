/*
 * An invocation strategy that rejects every call; GenericCallContext installs it when no
 * invocation strategy is configured.
 */
package de.obvara.jnicallin.generic;

public class FailInvocationStrategy extends AbstractInvocationStrategy {

	public FailInvocationStrategy() {
		super();
	}

	public Object callArgs(String functionName, Object[] args)
			throws GenericCallException {
		throw new GenericCallException("invocation strategy undefined");
	}

}
