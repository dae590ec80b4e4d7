/*
 * Wraps a delegate device provider behind its own event dispatcher, notice list and attribute map,
 * so listeners, locally added notices and attributes stay on this wrapper. Events raised by the
 * delegate reach this wrapper's listeners through one stored forwarding listener, registered in
 * the constructor and removed again by dispose. Reading notices merges the inherited list with the
 * local one, and adding or removing a local notice fires an attribute change named "notices".
 */
package de.obvara.security.device.common;

import de.obvara.security.device.IDevice;
import de.obvara.security.device.IDeviceProvider;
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
 * A class to isolate a device provider implementation from the outside
 * world.
 */
public abstract class FirewallDeviceProvider<DD extends IDevice<?>, DO extends IDevice<?>>
		extends DelegatingDeviceProvider<DD, DO> {

	/**
	 * Declared before listener for a reason: the bound method reference below reads this field
	 * when it is created, and a null here would throw during construction.
	 */
	private final EventDispatcher eventDispatcher = new EventDispatcher(this);

	private final List<INotice> notices = new CopyOnWriteArrayList<INotice>();

	private final AttributeMap attributes = new AttributeMap();

	/**
	 * Kept as a single instance so dispose removes the very object the constructor registered.
	 */
	private final INotificationListener<Event> listener = eventDispatcher::triggerEvent;

	public FirewallDeviceProvider(final IDeviceProvider delegate) {
		super(delegate);
		// Runs after the field initializers, so listener is already set when it is handed to the
		// delegate.
		delegate.addNotificationListener(EventType.ALWAYS, listener);
	}

	@Override
	public void addNotice(final INotice notice) {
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
		// Local notices are cleared first, then the inherited clear runs; no change event is fired
		// here.
		notices.clear();
		super.clearNotices();
	}

	public void dispose() {
		// getDelegate() must return the provider passed to the constructor, or this removal
		// matches nothing and forwarding continues.
		getDelegate().removeNotificationListener(EventType.ALWAYS, listener);
		attributes.clear();
		notices.clear();
		eventDispatcher.clear();
	}

	@Override
	public Object getAttribute(final Object key) {
		return attributes.getAttribute(key);
	}

	protected EventDispatcher getEventDispatcher() {
		return eventDispatcher;
	}

	@Override
	public List<INotice> getNotices() {
		// Inherited notices come first, then local ones; the copy is read-only, so callers change
		// notices only through addNotice and removeNotice.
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
		// A locally held notice is removed and reported here, and only otherwise is the inherited
		// removal tried, so a notice present in both lists loses just its local copy.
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
