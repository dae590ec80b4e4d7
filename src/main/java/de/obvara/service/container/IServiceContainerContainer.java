package de.obvara.service.container;

import de.obvara.tools.component.IStartStop;

/**
 * A service container: a connector (listener) taking requests and the contexts holding the
 * services they are dispatched to.
 */
public interface IServiceContainerContainer extends IStartStop {

	/**
	 * The registry matches containers by this id.
	 */
	public String getId();

	/**
	 * Contexts in creation order.
	 */
	public IServiceContainerContext[] getServiceContainerContexts();

	/**
	 * The context of the id, or null.
	 */
	public IServiceContainerContext lookupServiceContainerContext(String id);

}
