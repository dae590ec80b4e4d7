/*
 * Resolves a service by a call name and runs one call on it, returning the response value. The
 * name is tried whole first, and then split at its last dot into a service id and an operation. A
 * service is taken from the context map, from a registered container, or from a factory of that
 * id. A factory-made service is initialized and cached in the context under "service:" plus the
 * id. A container-deployed service is called through its decorated form, so the container's
 * decorators run.
 */
package de.obvara.service.common;

import java.util.Map;

import de.obvara.service.api.IService;
import de.obvara.service.api.ServiceException;
import de.obvara.service.container.IServiceContainerContainer;
import de.obvara.service.container.IServiceContainerService;
import de.obvara.service.container.IServiceContainerServiceRequest;
import de.obvara.service.container.IServiceContainerServiceResponse;
import de.obvara.service.container.ServiceContainerRegistry;
import de.obvara.service.container.ServiceContainerTools;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.factory.Outlet;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

/**
 * Static helpers for services.
 */
public class ServiceTools {

	/**
	 * Execute a service call "service" or "service.operation": the service is one deployed in a
	 * registered container or made by the factory of that id (one instance per context, kept in
	 * the context map); the result value is returned.
	 */
	@SuppressWarnings("rawtypes")
	public static Object execute(String name, IArgs args, Map<String, Object> context) throws ServiceException {
		if (name == null || name.isEmpty()) {
			throw new ServiceException("service name missing"); //$NON-NLS-1$
		}
		String serviceId = name;
		String operation = null;
		// Example: "billing.charge" first looks for a service of that full id. Only if none
		// exists, and the dot is not at position 0, is it split into id "billing" and operation
		// "charge". When the whole name matches, the operation stays null.
		int dot = name.lastIndexOf('.');
		IService service = lookupService(name, context);
		if (service == null && dot > 0) {
			serviceId = name.substring(0, dot);
			operation = name.substring(dot + 1);
			service = lookupService(serviceId, context);
		}
		if (service == null) {
			throw new ServiceException("service " + name + " not found"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		IArgs callArgs = args == null ? Args.create() : args;
		// The lookup is repeated by serviceId so that a deployed service runs through container
		// request and response objects and its decorators, not as the bare service that
		// lookupService returns. The session is null here.
		IServiceContainerService deployed = lookupDeployedService(serviceId);
		if (deployed != null) {
			IServiceContainerServiceRequest request = deployed.createServiceRequest(operation, callArgs, null);
			IServiceContainerServiceResponse response = deployed.createServiceResponse();
			deployed.getDecoratedService().invoke(request.getServiceRequest(), response.getServiceResponse());
			return response.getServiceResponse().getValue();
		}
		ServiceRequest request = new ServiceRequest(operation, callArgs);
		ServiceResponse response = new ServiceResponse();
		service.invoke(request, response);
		return response.getValue();
	}

	/**
	 * The service of the id deployed in a registered container, null if none.
	 */
	protected static IServiceContainerService lookupDeployedService(String id) {
		// Containers are searched in registry order, and the first one holding the id wins.
		for (IServiceContainerContainer container : ServiceContainerRegistry.get().getServiceContainers()) {
			IServiceContainerService service = ServiceContainerTools.lookupService(container, id);
			if (service != null) {
				return service;
			}
		}
		return null;
	}

	@SuppressWarnings("rawtypes")
	protected static IService lookupService(String id, Map<String, Object> context) throws ServiceException {
		String key = "service:" + id; //$NON-NLS-1$
		// A cached object under the key that is not an IService is ignored and resolved again.
		if (context != null && context.get(key) instanceof IService) {
			return (IService) context.get(key);
		}
		IServiceContainerService deployed = lookupDeployedService(id);
		if (deployed != null) {
			return deployed.getService();
		}
		IFactory factory = Outlet.get().lookupFactory(id);
		if (factory == null) {
			return null;
		}
		try {
			Object instance = factory.createInstance(Args.create());
			// A factory product that is not an IService gives null, so the caller reports "not
			// found" instead of a creation error.
			if (!(instance instanceof IService)) {
				return null;
			}
			IService service = (IService) instance;
			// The service is initialized with empty config args before it is cached, so later
			// calls in the same context reuse one initialized instance.
			service.init(new ServiceConfig(id, Args.create()));
			if (context != null) {
				context.put(key, service);
			}
			return service;
		} catch (ObjectCreationException e) {
			throw new ServiceException(e);
		}
	}

	private ServiceTools() {
	}
}
