/*
 * Base for a container that holds named contexts of services read from a configuration element and
 * dispatches calls to them, while subclasses supply the connector. configure builds the contexts
 * and creates each service with its init args and decorator classes. start then initializes every
 * service before starting the connector, and stop stops the connector and destroys every service.
 * The started flag is guarded by the instance lock, and the context list is copied under that lock
 * so loops run outside it.
 */
package de.obvara.service.container;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import de.obvara.service.api.IService;
import de.obvara.service.api.ServiceException;
import de.obvara.tools.component.ComponentException;
import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.factory.Outlet;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.functor.common.DeclarationIO;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.infoset.IElementConfigurable;
import de.obvara.tools.presentation.IPresentationSupport;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.reflect.ObjectTools;
import de.obvara.tools.string.StringTools;

/**
 * A base for service containers: contexts of services configured from an element, a connector
 * started and stopped by subclasses, and the dispatch of a request to a service. Each container
 * is listed in the {@link ServiceContainerRegistry}.
 * <p>
 * Configuration: {@code <context id="..." sessionTimeout="seconds"><service id="..."
 * factory="factory id" | class="class name"><declarations>...</declarations><decorator
 * class="..."/></service></context>}; services directly below the element go to the context
 * "default".
 */
public abstract class CommonServiceContainer implements IServiceContainerContainer, IElementConfigurable,
		IPresentationSupport {

	public static final String DEFAULT_CONTEXT = "default"; //$NON-NLS-1$

	private final List<ServiceContainerContext> contexts = new ArrayList<>();

	private IElement element;

	private String id;

	private String label;

	private boolean started = false;

	protected CommonServiceContainer() {
		// Registration happens before configure sets an id, so the container is listed from
		// construction on. The registry's lookup by id cannot find it until it has an id.
		ServiceContainerRegistry.get().registerServiceContainer(this);
	}

	@Override
	public void configure(IElement element) throws ConfigurationException {
		this.element = element;
		// Absent attributes keep the current value, so an id or label set through the setters
		// before configure survives.
		id = element.attributeValue("id", id); //$NON-NLS-1$
		label = element.attributeValue("label", label); //$NON-NLS-1$
		// Each context element merges into the context of its id, which defaults to "default". Two
		// elements with the same id fill one context.
		for (Iterator<IElement> it = element.elementIterator("context"); it.hasNext();) { //$NON-NLS-1$
			IElement contextElement = it.next();
			configureContext(getOrCreateContext(contextElement.attributeValue("id", DEFAULT_CONTEXT)), //$NON-NLS-1$
					contextElement);
		}
		// Service elements placed directly under the root element go to the "default" context,
		// together with any from a context element of that id.
		if (element.element("service") != null) { //$NON-NLS-1$
			configureContext(getOrCreateContext(DEFAULT_CONTEXT), element);
		}
	}

	protected void configureContext(ServiceContainerContext context, IElement contextElement)
			throws ConfigurationException {
		String timeout = contextElement.attributeValue("sessionTimeout", null); //$NON-NLS-1$
		if (!StringTools.isEmpty(timeout)) {
			// The attribute is in seconds and is stored in milliseconds: "90" gives 90000. A
			// non-numeric value throws NumberFormatException.
			context.setSessionTimeout(Long.parseLong(timeout.trim()) * 1000L);
		}
		for (Iterator<IElement> it = contextElement.elementIterator("service"); it.hasNext();) { //$NON-NLS-1$
			// A service whose id is already in the context replaces the earlier one.
			context.addServiceContainerService(createService(context, it.next()));
		}
	}

	/**
	 * A service from its element: created by the factory of the "factory" id or from the class of
	 * "class", configured by the element, with its decorators.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	protected ServiceContainerService createService(IServiceContainerContext context, IElement element)
			throws ConfigurationException {
		// The "id" attribute takes precedence, and "name" is the fallback.
		String serviceId = element.attributeValue("id", element.attributeValue("name", null)); //$NON-NLS-1$ //$NON-NLS-2$
		if (StringTools.isEmpty(serviceId)) {
			throw new ConfigurationException("service without id"); //$NON-NLS-1$
		}
		Object service;
		try {
			String factoryId = element.attributeValue("factory", null); //$NON-NLS-1$
			if (!StringTools.isEmpty(factoryId)) {
				IFactory factory = Outlet.get().lookupFactory(factoryId);
				if (factory == null) {
					throw new ConfigurationException("service factory " + factoryId + " not found"); //$NON-NLS-1$ //$NON-NLS-2$
				}
				service = factory.createInstance(Args.create());
			} else {
				// Without a factory attribute, the class named in "class" is created through this
				// container's class loader, requested as an IService.
				service = ObjectTools.createObject(element.attributeValue("class", null), IService.class, //$NON-NLS-1$
						getClass().getClassLoader());
			}
		} catch (ObjectCreationException e) {
			throw new ConfigurationException(e);
		}
		// This check matters for the factory branch, whose product may be any object.
		if (!(service instanceof IService)) {
			throw new ConfigurationException("not a service: " + service); //$NON-NLS-1$
		}
		// The service receives its whole element, including the init and decorator children.
		if (service instanceof IElementConfigurable) {
			((IElementConfigurable) service).configure(element);
		}
		ServiceContainerService containerService = new ServiceContainerService(context, serviceId,
				(IService) service);
		containerService.setBindToProtocolSession(
				ElementTools.getBoolean(element, "bindToProtocolSession", isBindToProtocolSessionDefault())); //$NON-NLS-1$
		IElement argsElement = element.element("init"); //$NON-NLS-1$
		if (argsElement != null) {
			// Declarations under "init" are merged into the deployed service's init args.
			ArgTools.putAll(containerService.getInitArgs(), DeclarationIO.deserializeArgs(argsElement));
		}
		// Decorators are added in document order. A class that is missing, or that does not extend
		// ServiceContainerDecoratedService (asSubclass throws ClassCastException), is reported as
		// a ConfigurationException naming the class.
		for (Iterator<IElement> it = element.elementIterator("decorator"); it.hasNext();) { //$NON-NLS-1$
			String className = it.next().attributeValue("class", null); //$NON-NLS-1$
			try {
				Class decoratorClass = Class.forName(className, true, getClass().getClassLoader());
				containerService.addDecorator(decoratorClass.asSubclass(ServiceContainerDecoratedService.class));
			} catch (ClassNotFoundException | RuntimeException e) {
				throw new ConfigurationException("decorator " + className, e); //$NON-NLS-1$
			}
		}
		return containerService;
	}

	/**
	 * Invoke the service of the id (in the first context holding it) with the operation name and
	 * args within the session; the response value is returned.
	 */
	public Object dispatch(String serviceId, String name, IArgs args, IServiceContainerSession session)
			throws ServiceException {
		IServiceContainerService service = ServiceContainerTools.lookupService(this, serviceId);
		if (service == null) {
			// Fallback for a call without a service id: when the container holds exactly one
			// service across all contexts, that service is used. An empty id with two services, or
			// any unknown non-empty id, throws.
			IServiceContainerService[] all = getDefaultServices();
			if (all.length == 1 && StringTools.isEmpty(serviceId)) {
				service = all[0];
			} else {
				throw new ServiceException("no service '" + serviceId + "' in " + getId()); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		IServiceContainerServiceRequest request = service.createServiceRequest(name, args, session);
		IServiceContainerServiceResponse response = service.createServiceResponse();
		// Calling the decorated service runs the decorators around the service, and the value is
		// then read from the inner response.
		service.getDecoratedService().invoke(request.getServiceRequest(), response.getServiceResponse());
		return response.getServiceResponse().getValue();
	}

	private IServiceContainerService[] getDefaultServices() {
		List<IServiceContainerService> result = new ArrayList<>();
		for (ServiceContainerContext context : getContexts()) {
			result.addAll(context.getServiceList());
		}
		return result.toArray(new IServiceContainerService[result.size()]);
	}

	/**
	 * The copy lets callers iterate without holding the lock while contexts may still be added.
	 */
	private synchronized List<ServiceContainerContext> getContexts() {
		return new ArrayList<>(contexts);
	}

	@Override
	public String getDescription() {
		return getTip();
	}

	public IElement getElement() {
		return element;
	}

	@Override
	public String getIconName() {
		return null;
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public String getLabel() {
		return label == null ? id : label;
	}

	/**
	 * This is a linear search by id that appends a new context when none matches. Being
	 * synchronized, two concurrent callers cannot create duplicates.
	 */
	protected synchronized ServiceContainerContext getOrCreateContext(String contextId) {
		for (ServiceContainerContext context : contexts) {
			if (context.getId().equals(contextId)) {
				return context;
			}
		}
		ServiceContainerContext context = new ServiceContainerContext(this, contextId);
		contexts.add(context);
		return context;
	}

	@Override
	public synchronized IServiceContainerContext[] getServiceContainerContexts() {
		return contexts.toArray(new IServiceContainerContext[contexts.size()]);
	}

	@Override
	public String getTip() {
		return getLabel();
	}

	/**
	 * Whether the services bind to the session of the connector's protocol by default.
	 */
	protected boolean isBindToProtocolSessionDefault() {
		return true;
	}

	@Override
	public synchronized boolean isStarted() {
		return started;
	}

	@Override
	public synchronized IServiceContainerContext lookupServiceContainerContext(String contextId) {
		for (ServiceContainerContext context : contexts) {
			if (context.getId().equals(contextId)) {
				return context;
			}
		}
		return null;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	@Override
	public void start() throws ComponentException {
		// The flag is set under the lock before the work starts, so a concurrent or repeated start
		// returns at once.
		synchronized (this) {
			if (started) {
				return;
			}
			started = true;
		}
		try {
			for (ServiceContainerContext context : getContexts()) {
				for (IServiceContainerService service : context.getServiceContainerServices()) {
					((ServiceContainerService) service).init();
				}
			}
			// Services are initialized before the connector starts, so requests arrive only after
			// init has run.
			startConnector();
			PACKAGE.Log.info("service container {} started", getId()); //$NON-NLS-1$
		} catch (Exception e) {
			synchronized (this) {
				// Resetting the flag on failure lets a later start try again.
				started = false;
			}
			throw new ComponentException("service container " + getId() + " failed to start", e); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/**
	 * Start the connector taking the requests.
	 */
	protected abstract void startConnector() throws Exception;

	@Override
	public void stop() throws ComponentException {
		// As in start, only the first call after a successful start does the work.
		synchronized (this) {
			if (!started) {
				return;
			}
			started = false;
		}
		try {
			stopConnector();
		} catch (Exception e) {
			throw new ComponentException("service container " + getId() + " failed to stop", e); //$NON-NLS-1$ //$NON-NLS-2$
		} finally {
			// Services are destroyed in the finally block, so they are destroyed even when
			// stopConnector throws. A failing destroy is only logged, so the remaining services
			// are still destroyed.
			for (ServiceContainerContext context : getContexts()) {
				for (IServiceContainerService service : context.getServiceContainerServices()) {
					try {
						((ServiceContainerService) service).destroy();
					} catch (ServiceException e) {
						PACKAGE.Log.warn("service {} destroy failed: {}", service.getId(), e.getMessage()); //$NON-NLS-1$
					}
				}
			}
			PACKAGE.Log.info("service container {} stopped", getId()); //$NON-NLS-1$
		}
	}

	/**
	 * Stop the connector.
	 */
	protected abstract void stopConnector() throws Exception;

	@Override
	public boolean stopRequested(@SuppressWarnings("rawtypes") Set reasons) {
		// The container always agrees to stop, whatever the reasons.
		return true;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + " " + getId(); //$NON-NLS-1$
	}
}
