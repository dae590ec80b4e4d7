package de.obvara.service.common;

import de.obvara.service.api.IService;
import de.obvara.service.api.IServiceRequest;

/**
 * The service and request the current thread works for.
 */
public class ServiceContext {

	/**
	 * Holds the service at index 0 and the request at index 1. A new attach replaces the previous
	 * pair, it doesn't stack.
	 */
	private static final ThreadLocal<Object[]> Current = new ThreadLocal<>();

	/**
	 * Attach service and request to the current thread.
	 */
	public static void attach(IService service, IServiceRequest request) {
		Current.set(new Object[] { service, request });
	}

	/**
	 * Remove what {@link #attach(IService, IServiceRequest)} attached.
	 */
	public static void detach() {
		// Pair this with attach in a finally block, or a reused thread keeps a stale service and
		// request.
		Current.remove();
	}

	public static IService getService() {
		Object[] current = Current.get();
		return current == null ? null : (IService) current[0];
	}

	public static IServiceRequest getServiceRequest() {
		Object[] current = Current.get();
		return current == null ? null : (IServiceRequest) current[1];
	}

	private ServiceContext() {
	}
}
