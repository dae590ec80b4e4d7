/*
 * Wraps an X509 principal of a device so that listeners, locally added notices and attributes live
 * on this wrapper rather than on the delegate. A forwarding listener stored in a field passes
 * every event the delegate raises to this wrapper's own dispatcher until dispose unregisters it.
 * Notices are read as the inherited list followed by the local list.
 */
package de.obvara.security.device.common;

import de.obvara.security.device.IDevice;
import de.obvara.security.device.IX509Principal;
import de.obvara.tools.attribute.AttributeMap;
import de.obvara.tools.event.AttributeChangedEvent;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.EventDispatcher;
import de.obvara.tools.event.EventType;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.notice.INotice;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A class to isolate a principal implementation from the outside world.
 */
public class FirewallX509Principal extends DelegatingX509Principal {

	/**
	 * Must stay above listener, because the bound method reference captures this field when it is
	 * initialized and would throw if it were still null.
	 */
	private final EventDispatcher eventDispatcher = new EventDispatcher(this);

	private final List<INotice> notices = new CopyOnWriteArrayList<INotice>();

	private final AttributeMap attributes = new AttributeMap();

	/**
	 * One stored instance, so the object removed in dispose equals the one added in the
	 * constructor.
	 */
	private final INotificationListener<Event> listener = eventDispatcher::triggerEvent;

	public FirewallX509Principal(final IDevice device,
			final IX509Principal delegate) {
		super(device, delegate);
		delegate.addNotificationListener(EventType.ALWAYS, listener);
	}

	@Override
	public void addNotice(final INotice notice) {
		// Local only; the change event carries null as old value and the notice as new value.
		notices.add(notice);
		eventDispatcher.triggerEvent(new AttributeChangedEvent(this,
				"notices", null, notice));
	}

	@Override
	public <T extends Event> void addNotificationListener(
			final EventType<? super T> eventType,
			final INotificationListener<T> listener) {
		eventDispatcher.addNotificationListener(eventType, listener);
	}

	@Override
	public void clearNotices() {
		notices.clear();
		super.clearNotices();
	}

	public void dispose() {
		// Unregistering first stops delegate events from reaching the dispatcher that is cleared
		// below.
		getDelegate().removeNotificationListener(EventType.ALWAYS, listener);
		attributes.clear();
		notices.clear();
		eventDispatcher.clear();
	}

	@Override
	public Object getAttribute(final Object key) {
		return attributes.getAttribute(key);
	}

	@Override
	public List<INotice> getNotices() {
		// Built fresh on each call and wrapped read-only, so later notice changes do not show in a
		// list already returned.
		ArrayList<INotice> merged = new ArrayList<INotice>();
		merged.addAll(super.getNotices());
		merged.addAll(notices);
		return Collections.unmodifiableList(merged);
	}

	@Override
	public Object removeAttribute(final Object key) {
		return attributes.removeAttribute(key);
	}

	@Override
	public boolean removeNotice(final INotice notice) {
		// The local list is checked first; the inherited removal runs only when the notice was not
		// held locally.
		if (notices.remove(notice)) {
			eventDispatcher.triggerEvent(new AttributeChangedEvent(this,
					"notices", notice, null));
			return true;
		}
		return super.removeNotice(notice);
	}

	@Override
	public <T extends Event> void removeNotificationListener(
			final EventType<? super T> eventType,
			final INotificationListener<T> listener) {
		eventDispatcher.removeNotificationListener(eventType, listener);
	}

	@Override
	public Object setAttribute(final Object key, final Object value) {
		return attributes.setAttribute(key, value);
	}

}
