package de.obvara.service.container;

import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

/**
 * A group of services within a container, sharing a session registry.
 */
public interface IServiceContainerContext {

	/**
	 * Create and register a new session of the id (a generated id if empty).
	 */
	public IServiceContainerSession createServiceContainerSession(String id, IArgs args)
			throws ObjectCreationException;

	/**
	 * Unique within its container; getOrCreateContext matches on it.
	 */
	public String getId();

	public IServiceContainerContainer getServiceContainerContainer();

	/**
	 * A snapshot; later additions are not reflected.
	 */
	public IServiceContainerService[] getServiceContainerServices();

	/**
	 * One registry per context; sessions are not shared across contexts.
	 */
	public IServiceContainerSessionRegistry getServiceContainerSessionRegistry();

	/**
	 * The service of the id, or null.
	 */
	public IServiceContainerService lookupServiceContainerService(String id);

}
