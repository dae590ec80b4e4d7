/*
 * Lifecycle contract for an application context: init takes the execution parameters and a class
 * loader, and activate, deactivate and destroy may each fail with JniCallinException; the getters
 * expose its directories, parameters and loader.
 */
package de.obvara.jnicallin;

import java.io.File;

public interface IApplicationContext {
	public void activate() throws JniCallinException;

	public void deactivate() throws JniCallinException;

	public void destroy() throws JniCallinException;

	public File getBaseDir();

	public ClassLoader getClassLoader();

	public IExecutionParameters getExecutionParameters();

	public File getProfileDir();

	public File getTempDir();

	public File getWorkingDir();

	public void init(IExecutionParameters executionParameters, ClassLoader classLoader)
			throws JniCallinException;
}
