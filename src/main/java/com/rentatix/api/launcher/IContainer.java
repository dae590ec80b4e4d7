package com.rentatix.api.launcher;

/**
 * A container the {@link ContainerBuilder} launches: it is created with its public no-argument
 * constructor and set going with the builder's settings.
 */
public interface IContainer {

	/**
	 * Start the container as <code>builder</code> says.
	 *
	 * @return the result code, 0 for success
	 */
	public int launch(ContainerBuilder builder) throws Exception;

	/**
	 * Stop the container and release what it holds.
	 */
	public void shutdown();

}
