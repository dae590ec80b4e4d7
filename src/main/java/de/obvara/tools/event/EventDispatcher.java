package de.obvara.tools.event;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;
import de.obvara.tools.yalf.common.LogTools;

/**
 * Keeps the listeners of an owner by event type and delivers events to them. A listener failing
 * with a runtime exception is logged and does not stop the delivery to the others.
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class EventDispatcher implements INotificationSupport {

	private static final ILogger Log = LogTools.getLogger(EventDispatcher.class);

	private final Object owner;

	// Listeners per type in registration order. A type's key is removed with its last listener, so
	// isEmpty reflects the actual registrations.
	private final Map<EventType, List<INotificationListener>> listeners = new LinkedHashMap<>();

	public EventDispatcher(Object owner) {
		this.owner = owner;
	}

	@Override
	public synchronized <T extends Event> void addNotificationListener(EventType<? super T> type,
			INotificationListener<T> listener) {
		if (listener == null) {
			return;
		}
		// Nothing stops the same listener being added twice; it is then called twice per event.
		List<INotificationListener> list = listeners.computeIfAbsent(type, t -> new ArrayList<>());
		list.add(listener);
	}

	/**
	 * Remove all listeners.
	 */
	public synchronized void clear() {
		listeners.clear();
	}

	public Object getOwner() {
		return owner;
	}

	/**
	 * @return true if no listener is registered
	 */
	public synchronized boolean isEmpty() {
		return listeners.isEmpty();
	}

	/**
	 * @return true if a listener is registered for the type (or for all types)
	 */
	public synchronized boolean hasListeners(EventType type) {
		// One listener registered for ALWAYS makes this true for every type.
		return listeners.containsKey(type) || listeners.containsKey(EventType.ALWAYS);
	}

	@Override
	public synchronized <T extends Event> void removeNotificationListener(EventType<? super T> type,
			INotificationListener<T> listener) {
		List<INotificationListener> list = listeners.get(type);
		if (list == null) {
			return;
		}
		list.remove(listener);
		if (list.isEmpty()) {
			listeners.remove(type);
		}
	}

	/**
	 * @return the number of registered listeners
	 */
	public synchronized int size() {
		int size = 0;
		for (List<INotificationListener> list : listeners.values()) {
			size += list.size();
		}
		return size;
	}

	/**
	 * Send an {@link AttributeChangedEvent} for the owner.
	 */
	public void triggerChanged(Object attribute, Object oldValue, Object newValue) {
		triggerEvent(new AttributeChangedEvent(owner, attribute, oldValue, newValue));
	}

	/**
	 * Deliver the event to the listeners of its type and to those registered for all types.
	 */
	public void triggerEvent(Event event) {
		// Targets are copied under the lock and called outside it. A listener may add or remove
		// listeners while an event is delivered without changing the current delivery, and other
		// threads are not blocked by slow listeners.
		List<INotificationListener> targets = new ArrayList<>();
		synchronized (this) {
			List<INotificationListener> list = listeners.get(event.getEventType());
			if (list != null) {
				targets.addAll(list);
			}
			// An ALWAYS event already collected the ALWAYS list above, so adding it again would
			// call those listeners twice.
			if (event.getEventType() != EventType.ALWAYS) {
				list = listeners.get(EventType.ALWAYS);
				if (list != null) {
					targets.addAll(list);
				}
			}
		}
		for (INotificationListener listener : targets) {
			// Only runtime exceptions are caught and logged; an Error still ends the delivery to
			// the remaining listeners.
			try {
				listener.handleEvent(event);
			} catch (RuntimeException e) {
				Log.log(Level.WARN, "listener " + listener + " failed on " + event, e); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
	}
}
