package de.obvara.jnicallin.generic;

import de.obvara.jnicallin.IApplicationContext;
import de.obvara.jnicallin.JniCallinException;

/**
 * A strategy interface used to execute JNI native calls.
 * <p>
 * The {@link #callArgs(String, Object[])} method will be executed from the
 * calling method to do one native call. From the outside it looks as a
 * synchronous, blocking method but can be long running. It can throw a
 * {@link GenericCallException} when the native call can't be done.
 * <p>
 * {@link IThreadingStrategy} and {@link IWaitResultStrategy} may be used to
 * execute the calls on another thread and to wait for their result.
 * <p>
 * A strategy may use the application context provided in the
 * {@link #init(IApplicationContext)} method to find administrative
 * information describing the module to be called.
 * <p>
 * If the strategy fails to initialize it will throw a
 * {@link JniCallinException}.
 */
public interface IInvocationStrategy {

	/**
	 * Perform a native call.
	 * 
	 * This method is expected to block the current thread until the native call
	 * has finished.
	 * 
	 * @param functionName
	 *            the name of the function to call.
	 * @param args
	 *            Any arguments required from a successfull native call
	 * @return The result of the native call.
	 */
	public Object callArgs(String functionName, Object[] args) throws GenericCallException;

	/**
	 * 
	 * @param applicationContext
	 * @throws JniCallinException
	 */
	public void init(IApplicationContext applicationContext) throws JniCallinException;

}
