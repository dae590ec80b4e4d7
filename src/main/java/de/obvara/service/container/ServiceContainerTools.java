package de.obvara.service.container;

import de.obvara.service.api.IService;

/**
 * Static helpers for service containers.
 */
public class ServiceContainerTools {

	/**
	 * The first decorator of the type around any service of the container, or null.
	 */
	public static <T> T getDecorator(IServiceContainerContainer container, Class<T> type) {
		// Contexts and services are searched in the order the container returns them, and the
		// first match wins.
		for (IServiceContainerContext context : container.getServiceContainerContexts()) {
			for (IServiceContainerService service : context.getServiceContainerServices()) {
				T decorator = getDecorator(service, type);
				if (decorator != null) {
					return decorator;
				}
			}
		}
		return null;
	}

	/**
	 * The decorator of the type around the service, or null.
	 */
	public static <T> T getDecorator(IServiceContainerService service, Class<T> type) {
		IService current = service.getDecoratedService();
		// Walks inward through nested ServiceContainerDecoratedService wrappers; the first object
		// that is neither a match nor such a wrapper ends the search.
		while (current != null) {
			if (type.isInstance(current)) {
				return type.cast(current);
			}
			if (current instanceof ServiceContainerDecoratedService) {
				current = ((ServiceContainerDecoratedService) current).getDecorated();
			} else {
				current = null;
			}
		}
		return null;
	}

	/**
	 * The service of the id in the first context of the container holding one, or null.
	 */
	public static IServiceContainerService lookupService(IServiceContainerContainer container, String id) {
		for (IServiceContainerContext context : container.getServiceContainerContexts()) {
			IServiceContainerService service = context.lookupServiceContainerService(id);
			if (service != null) {
				return service;
			}
		}
		return null;
	}

	/**
	 * Holds only static helpers and is never instantiated.
	 */
	private ServiceContainerTools() {
	}
}
