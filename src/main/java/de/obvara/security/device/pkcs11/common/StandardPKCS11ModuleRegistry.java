/*
 * Keeps module descriptors in a map keyed by descriptor name. Every registration and removal is
 * announced to listeners as an attribute change under ATTR_DESCRIPTOR, with the old and new
 * descriptor as values. Listeners are held by an event dispatcher created with this registry as
 * its source. Start and stop are delegated to a CommonStartStop helper, which calls back into
 * basicStart and basicStop. Stopping clears the registry, so each descriptor still present
 * produces a removal notification.
 */
package de.obvara.security.device.pkcs11.common;

import de.obvara.tools.attribute.Attribute;
import de.obvara.tools.component.CommonStartStop;
import de.obvara.tools.component.IStartStop;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.EventDispatcher;
import de.obvara.tools.event.EventType;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.event.INotificationSupport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A simple module registry. In a new programming environment (such as spring,
 * apache cxf etc.), programmers are advised to register PKCS#11 Modules in the
 * respective configuration infrastructure and use
 * {@link IPKCS11ModuleRegistry} directly.
 * 
 * 
 */
public class StandardPKCS11ModuleRegistry implements IPKCS11ModuleRegistry,
		INotificationSupport, IStartStop {
	public static final Attribute ATTR_DESCRIPTOR = new Attribute("descriptor");

	/**
	 * Keyed by name, so registering a second descriptor with the same name replaces the first one.
	 */
	private final Map<String, ModuleDescriptor> modules = new HashMap<String, ModuleDescriptor>();

	/**
	 * The support for notifying attribute updates
	 */
	private final EventDispatcher dispatcher;

	/**
	 * The anonymous helper routes its start and stop hooks to this registry's overridable methods,
	 * so subclasses change lifecycle behaviour by overriding basicStart and basicStop.
	 */
	private final CommonStartStop lifecycleHandler = new CommonStartStop() {
		@Override
		protected void basicStart() {
			StandardPKCS11ModuleRegistry.this.basicStart();
		}

		@Override
		protected void basicStop() {
			StandardPKCS11ModuleRegistry.this.basicStop();
		}
	};

	public StandardPKCS11ModuleRegistry() {
		dispatcher = new EventDispatcher(this);
	}

	public void addNotificationListener(EventType eventType,
			INotificationListener listener) {
		dispatcher.addNotificationListener(eventType, listener);
	}

	protected void basicStart() {
	}

	protected void basicStop() {
		// Stopping unregisters every descriptor, letting listeners release resources tied to each
		// one.
		clear();
	}

	@Override
	public void clear() {
		// Iterates over the copy returned by getModules, because unregisterModule removes from the
		// map and would otherwise disturb the iteration.
		for (ModuleDescriptor descriptor : getModules()) {
			unregisterModule(descriptor);
		}
	}

	@Override
	public List<ModuleDescriptor> getModules() {
		// Returns a snapshot copy; later registry changes do not show in it, and callers may
		// modify it without affecting the map.
		return new ArrayList<ModuleDescriptor>(modules.values());
	}

	public final boolean isStarted() {
		return lifecycleHandler.isStarted();
	}

	@Override
	public void registerModule(ModuleDescriptor descriptor) {
		// put returns the descriptor previously held under the same name, or null. Listeners
		// therefore see both values: re-registering name A with a new descriptor sends old as the
		// first A and new as the second A.
		ModuleDescriptor oldDescriptor = modules.put(descriptor.getName(),
				descriptor);
		triggerChanged(ATTR_DESCRIPTOR, oldDescriptor, descriptor);
	}

	public void removeNotificationListener(EventType eventType,
			INotificationListener listener) {
		dispatcher.removeNotificationListener(eventType, listener);
	}

	public final void start() {
		lifecycleHandler.start();
	}

	public final void stop() {
		lifecycleHandler.stop();
	}

	public boolean stopRequested(Set requestedServices) {
		return lifecycleHandler.stopRequested(requestedServices);
	}

	/**
	 * Notify all listeners that object has been changed.
	 * 
	 */
	public void triggerChanged(Object key, Object oldValue, Object newValue) {
		dispatcher.triggerChanged(key, oldValue, newValue);
	}

	/**
	 * Send <code>event</code> to all listeners.
	 * 
	 * @param event
	 *            The event.
	 */
	public void triggerEvent(Event event) {
		dispatcher.triggerEvent(event);

	}

	@Override
	public void unregisterModule(ModuleDescriptor descriptor) {
		// Removal is by name only. The event reports the passed descriptor as the old value and
		// null as the new one, even if that name was not registered.
		modules.remove(descriptor.getName());
		triggerChanged(ATTR_DESCRIPTOR, descriptor, null);
	}

}
