/*
 * Deploys one service under an id with init arguments and an ordered list of decorator classes.
 * getDecoratedService builds the chain lazily: it wraps the service in each decorator by
 * reflection, wraps the result in a session decorator, and caches it under this object's monitor.
 * addDecorator and setBindToProtocolSession clear the cache, so the next call rebuilds the chain
 * with the new settings. destroy goes through the cached chain if one exists, and otherwise
 * straight to the service.
 */
package de.obvara.service.container;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

import de.obvara.service.api.IService;
import de.obvara.service.api.ServiceException;
import de.obvara.service.common.ServiceConfig;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

/**
 * A service deployed in a container context. Requests go through the decorators (innermost
 * first as added) around the service; the session decorator is always the outermost.
 */
public class ServiceContainerService implements IServiceContainerService {

	private final IServiceContainerContext context;

	/**
	 * Order matters. The first class added wraps the service and each later one wraps the one
	 * before, so adding A and then B gives session(B(A(service))).
	 */
	private final List<Class<? extends ServiceContainerDecoratedService>> decoratorClasses = new ArrayList<>();

	/**
	 * Null means the chain is not built yet or was cleared. It is read and written only while
	 * holding this object's monitor.
	 */
	private IService decoratedService;

	private final String id;

	/**
	 * This starts empty and is filled through getInitArgs. init passes it to the service, so it
	 * has to be complete before init is called.
	 */
	private final IArgs initArgs = Args.create();

	private final IService service;

	private boolean bindToProtocolSession = true;

	public ServiceContainerService(IServiceContainerContext context, String id, IService service) {
		this.context = context;
		this.id = id;
		this.service = service;
	}

	/**
	 * Add a decorator class; it must have a (ServiceContainerService, IService) constructor.
	 */
	public synchronized void addDecorator(Class<? extends ServiceContainerDecoratedService> decoratorClass) {
		decoratorClasses.add(decoratorClass);
		decoratedService = null;
	}

	protected IService createDecoratedService() throws ObjectCreationException {
		IService result = service;
		for (Class<? extends ServiceContainerDecoratedService> decoratorClass : decoratorClasses) {
			try {
				Constructor<? extends ServiceContainerDecoratedService> constructor = decoratorClass
						.getConstructor(ServiceContainerService.class, IService.class);
				// Any failure, including a constructor that throws, ends the whole build, and the
				// decorators made so far are dropped.
				result = constructor.newInstance(this, result);
			} catch (ReflectiveOperationException e) {
				throw new ObjectCreationException("can't create decorator " + decoratorClass.getName(), e); //$NON-NLS-1$
			}
		}
		// The session decorator is created last, so it is always the outermost. It takes the bind
		// flag as it is at build time, which is why the setter clears the cache.
		ServiceContainerDecoratorSession session = new ServiceContainerDecoratorSession(this, result);
		session.setBindToProtocolSession(bindToProtocolSession);
		return session;
	}

	@Override
	public IServiceContainerServiceRequest createServiceRequest(String name, IArgs args,
			IServiceContainerSession session) {
		return new ServiceContainerServiceRequest(name, args, session);
	}

	@Override
	public IServiceContainerServiceResponse createServiceResponse() {
		return new ServiceContainerServiceResponse();
	}

	public void destroy() throws ServiceException {
		// through the decorators (once created), which end with the service
		IService target;
		synchronized (this) {
			// Only the lookup is locked, so target.destroy() runs without holding this object's
			// monitor.
			target = decoratedService == null ? service : decoratedService;
		}
		target.destroy();
	}

	@Override
	public synchronized IService getDecoratedService() {
		if (decoratedService == null) {
			try {
				decoratedService = createDecoratedService();
			} catch (ObjectCreationException e) {
				PACKAGE.Log.warn("{} decorators failed: {}", id, e.getMessage()); //$NON-NLS-1$
				// The fallback is the bare service, with no session decorator, and it is cached.
				// Later calls do not retry until addDecorator or setBindToProtocolSession clears
				// it.
				decoratedService = service;
			}
		}
		return decoratedService;
	}

	@Override
	public String getId() {
		return id;
	}

	public IArgs getInitArgs() {
		return initArgs;
	}

	@Override
	public IService getService() {
		return service;
	}

	@Override
	public IServiceContainerContext getServiceContainerContext() {
		return context;
	}

	public void init() throws ServiceException {
		service.init(new ServiceConfig(id, initArgs));
	}

	public boolean isBindToProtocolSession() {
		return bindToProtocolSession;
	}

	public synchronized void setBindToProtocolSession(boolean bindToProtocolSession) {
		this.bindToProtocolSession = bindToProtocolSession;
		decoratedService = null;
	}

	@Override
	public String toString() {
		return "service " + id; //$NON-NLS-1$
	}
}
