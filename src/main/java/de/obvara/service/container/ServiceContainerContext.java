/*
 * A named group of services within a container, kept by id, with its own session registry and a
 * default session timeout. Adding or removing a service copies the old array and changes the map
 * under the lock. It then fires a "services" attribute-changed event with the old and new arrays
 * after the lock is released, so listeners never run while it is held. Sessions created here are
 * registered in this context's registry. Their timeout comes from the call's args or from the
 * context default.
 */
package de.obvara.service.container;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import de.obvara.tools.event.AttributeChangedEvent;
import de.obvara.tools.event.EventDispatcher;
import de.obvara.tools.event.EventType;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.event.INotificationSupport;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.string.StringTools;

/**
 * A context of a container: its services by id and its sessions. Changes of the service list are
 * notified as "services" attribute change.
 */
public class ServiceContainerContext implements IServiceContainerContext, INotificationSupport {

	/**
	 * Session inactivity timeout in milliseconds by default (30 minutes).
	 */
	public static final long DEFAULT_SESSION_TIMEOUT = 30L * 60L * 1000L;

	private final IServiceContainerContainer container;

	private final EventDispatcher dispatcher = new EventDispatcher(this);

	private final String id;

	private final IServiceContainerSessionRegistry sessionRegistry = new ServiceContainerSessionRegistry();

	/**
	 * LinkedHashMap keeps insertion order, so services are listed in configuration order. Putting
	 * an existing id replaces the value but keeps its original position.
	 */
	private final Map<String, IServiceContainerService> services = new LinkedHashMap<>();

	private long sessionTimeout = DEFAULT_SESSION_TIMEOUT;

	public ServiceContainerContext(IServiceContainerContainer container, String id) {
		this.container = container;
		this.id = id;
	}

	@Override
	public <T extends de.obvara.tools.event.Event> void addNotificationListener(EventType<? super T> type,
			INotificationListener<T> listener) {
		dispatcher.addNotificationListener(type, listener);
	}

	public void addServiceContainerService(IServiceContainerService service) {
		IServiceContainerService[] oldValue;
		synchronized (this) {
			oldValue = getServiceContainerServices();
			services.put(service.getId(), service);
		}
		dispatcher.triggerEvent(new AttributeChangedEvent(this, "services", oldValue, //$NON-NLS-1$
				getServiceContainerServices()));
	}

	@Override
	public IServiceContainerSession createServiceContainerSession(String id, IArgs args)
			throws ObjectCreationException {
		// An empty id gets a random UUID, and an explicit id that is already registered is
		// refused.
		String sessionId = StringTools.isEmpty(id) ? UUID.randomUUID().toString() : id;
		if (sessionRegistry.lookupSession(sessionId) != null) {
			throw new ObjectCreationException("session " + sessionId + " exists"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		// The "timeout" arg is in seconds and defaults to the context timeout in seconds. With the
		// 30-minute default and no arg, 1800 seconds gives 1800000 ms. With null args, the context
		// timeout in milliseconds is used directly.
		long timeout = args == null ? sessionTimeout : ArgTools.getInt(args, "timeout", (int) (sessionTimeout / 1000)) * 1000L; //$NON-NLS-1$
		ServiceContainerSession session = new ServiceContainerSession(sessionRegistry, sessionId, timeout);
		sessionRegistry.registerSession(session);
		return session;
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public IServiceContainerContainer getServiceContainerContainer() {
		return container;
	}

	@Override
	public synchronized IServiceContainerService[] getServiceContainerServices() {
		return services.values().toArray(new IServiceContainerService[services.size()]);
	}

	@Override
	public IServiceContainerSessionRegistry getServiceContainerSessionRegistry() {
		return sessionRegistry;
	}

	public long getSessionTimeout() {
		return sessionTimeout;
	}

	@Override
	public synchronized IServiceContainerService lookupServiceContainerService(String id) {
		return services.get(id);
	}

	@Override
	public <T extends de.obvara.tools.event.Event> void removeNotificationListener(EventType<? super T> type,
			INotificationListener<T> listener) {
		dispatcher.removeNotificationListener(type, listener);
	}

	public void removeServiceContainerService(IServiceContainerService service) {
		IServiceContainerService[] oldValue;
		synchronized (this) {
			oldValue = getServiceContainerServices();
			services.remove(service.getId());
		}
		dispatcher.triggerEvent(new AttributeChangedEvent(this, "services", oldValue, //$NON-NLS-1$
				getServiceContainerServices()));
	}

	/**
	 * The value is in milliseconds and only affects sessions created afterwards, since each
	 * session receives its timeout when it is constructed.
	 */
	public void setSessionTimeout(long sessionTimeout) {
		this.sessionTimeout = sessionTimeout;
	}

	@Override
	public String toString() {
		return "context " + id; //$NON-NLS-1$
	}

	/**
	 * All services as a list.
	 */
	public synchronized List<IServiceContainerService> getServiceList() {
		// Returns a copy, so callers may iterate while services change.
		return new ArrayList<>(services.values());
	}
}
