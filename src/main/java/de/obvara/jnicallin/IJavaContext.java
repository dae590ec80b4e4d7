/*
 * An application context that can also create further application contexts from a set of execution
 * parameters.
 */
package de.obvara.jnicallin;

public interface IJavaContext extends IApplicationContext {

	public IApplicationContext create(IExecutionParameters parameters) throws JniCallinException;

}
