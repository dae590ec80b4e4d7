package de.obvara.tools.eventbus;

import java.util.ArrayList;
import java.util.List;

import de.obvara.tools.event.Event;
import de.obvara.tools.event.EventDispatcher;
import de.obvara.tools.event.EventType;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.event.INotificationSupport;

/**
 * Collects the events of the objects registered with it: listeners added to the bus receive the
 * events of all registered event sources. Registered objects are kept weakly.
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class EventBus implements INotificationSupport {

	private static final EventBus ACTIVE = new EventBus();

	public static EventBus get() {
		return ACTIVE;
	}

	private final EventDispatcher dispatcher = new EventDispatcher(this);

	// Weak references, so registering does not keep an object alive. Cleared entries are dropped
	// by getRegistered and unregister.
	private final List<java.lang.ref.WeakReference<Object>> registered = new ArrayList<>();

	// One shared forwarder for all sources. unregister relies on this very instance to remove it
	// again.
	private final INotificationListener forward = new INotificationListener() {
		@Override
		public void handleEvent(Event event) {
			post(event);
		}
	};

	@Override
	public <T extends Event> void addNotificationListener(EventType<? super T> type,
			INotificationListener<T> listener) {
		dispatcher.addNotificationListener(type, listener);
	}

	/**
	 * @return the registered objects of the type still alive
	 */
	public synchronized <T> List<T> getRegistered(Class<T> type) {
		List<T> result = new ArrayList<>();
		for (java.util.Iterator<java.lang.ref.WeakReference<Object>> it = registered.iterator(); it.hasNext();) {
			Object o = it.next().get();
			if (o == null) {
				it.remove();
			} else if (type.isInstance(o)) {
				result.add(type.cast(o));
			}
		}
		return result;
	}

	/**
	 * Deliver an event to the listeners of the bus.
	 */
	public void post(Event event) {
		dispatcher.triggerEvent(event);
	}

	/**
	 * Register an object; the events of an {@link INotificationSupport} are passed to the bus
	 * listeners.
	 */
	public void register(Object object) {
		// Only the list is guarded. The forwarder is attached after the lock is released, so the
		// bus lock is never held while calling into the source.
		synchronized (this) {
			registered.add(new java.lang.ref.WeakReference<>(object));
		}
		if (object instanceof INotificationSupport) {
			((INotificationSupport) object).addNotificationListener(EventType.ALWAYS, forward);
		}
	}

	@Override
	public <T extends Event> void removeNotificationListener(EventType<? super T> type,
			INotificationListener<T> listener) {
		dispatcher.removeNotificationListener(type, listener);
	}

	/**
	 * Unregister an object.
	 */
	public void unregister(Object object) {
		synchronized (this) {
			// Also drops cleared references. An object registered several times loses all its
			// entries at once.
			registered.removeIf(ref -> ref.get() == null || ref.get() == object);
		}
		if (object instanceof INotificationSupport) {
			((INotificationSupport) object).removeNotificationListener(EventType.ALWAYS, forward);
		}
	}
}
