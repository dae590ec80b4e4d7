package de.obvara.jnicallin;

/**
 * Classes implementing the {@link IContextListener} interface can be registered
 * with a {@link IApplicationContext}. The application context informs its
 * listeners on lifecycle changes.
 */

public interface IContextListener {

	/**
	 * Notification that the application context initialization is complete.
	 */
	public void contextInitialized(IApplicationContext applicationContext);

	/**
	 * Notification that the application context is destroyed.
	 */
	public void contextDestroyed(IApplicationContext applicationContext);
}
