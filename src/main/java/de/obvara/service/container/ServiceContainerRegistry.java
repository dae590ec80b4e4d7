/*
 * A process-wide list of service containers, held by the single static instance. Every method
 * synchronizes on that instance. Containers register themselves on construction, and lookups scan
 * them in registration order.
 */
package de.obvara.service.container;

import java.util.ArrayList;
import java.util.List;

/**
 * The service containers of this process.
 */
public class ServiceContainerRegistry {

	private static final ServiceContainerRegistry Instance = new ServiceContainerRegistry();

	public static ServiceContainerRegistry get() {
		return Instance;
	}

	private final List<IServiceContainerContainer> containers = new ArrayList<>();

	protected ServiceContainerRegistry() {
	}

	public synchronized IServiceContainerContainer[] getServiceContainers() {
		return containers.toArray(new IServiceContainerContainer[containers.size()]);
	}

	/**
	 * The container of the id, or null.
	 */
	public synchronized IServiceContainerContainer lookupServiceContainer(String id) {
		for (IServiceContainerContainer container : containers) {
			// A null id matches nothing, and a container whose id is still null is never found.
			if (id != null && id.equals(container.getId())) {
				return container;
			}
		}
		return null;
	}

	public synchronized void registerServiceContainer(IServiceContainerContainer container) {
		// Registering the same container again keeps one entry, compared by equals.
		if (!containers.contains(container)) {
			containers.add(container);
		}
	}

	public synchronized void unregisterServiceContainer(IServiceContainerContainer container) {
		containers.remove(container);
	}
}
