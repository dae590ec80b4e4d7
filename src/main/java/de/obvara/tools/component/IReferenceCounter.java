package de.obvara.tools.component;

/**
 * A shared object that counts its users; the last {@link #release(Object)} frees it.
 */
public interface IReferenceCounter {

	/**
	 * Add a user.
	 * 
	 * @return the object acquired
	 */
	public Object acquire();

	/**
	 * Remove a user.
	 * 
	 * @param monitor
	 *            an optional progress monitor or token, may be null
	 */
	public void release(Object monitor);

}
