package de.obvara.service.container;

/**
 * The sessions of a container context by id.
 */
public interface IServiceContainerSessionRegistry {

	public IServiceContainerSession[] getSessions();

	/**
	 * The live session of the id, or null.
	 */
	public IServiceContainerSession lookupSession(String id);

	/**
	 * Called when a context creates a session.
	 */
	public void registerSession(IServiceContainerSession session);

	/**
	 * Called by a session when it is disposed.
	 */
	public void unregisterSession(IServiceContainerSession session);

}
