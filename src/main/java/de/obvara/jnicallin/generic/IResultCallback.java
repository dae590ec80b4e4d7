package de.obvara.jnicallin.generic;

/**
 * A callback used for an asynchronous native call to communicate with the
 * outside world.
 * 
 */
public interface IResultCallback {

	/**
	 * Called in case of any failure in the execution of the native call.
	 * 
	 */
	public void onFailed(GenericCallException e);

	/**
	 * Called in case the execution of the native call has succeded.
	 * 
	 * @param result
	 *            The result (if there is any)
	 */
	public void onFinished(Object result);

}
