/*
 * Base credential that belongs to one device and carries a fixed id, an attribute map, a notice
 * list and an event dispatcher. Every change to the notices fires an AttributeChangedEvent named
 * notices to the registered listeners. Subclasses supply the label and the name, along with the
 * rest of the ICredential queries.
 */
package de.obvara.security.device.common;

import de.obvara.security.device.ICredential;
import de.obvara.security.device.IDevice;
import de.obvara.tools.attribute.AttributeMap;
import de.obvara.tools.event.AttributeChangedEvent;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.EventDispatcher;
import de.obvara.tools.event.EventType;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.event.INotificationSupport;
import de.obvara.tools.notice.INotice;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A common implementation of {@link ICredential}
 */
abstract public class CommonCredential
		implements ICredential, INotificationSupport {

	private final AttributeMap attributes = new AttributeMap();

	private final EventDispatcher eventDispatcher = new EventDispatcher(this);

	private final String id;

	private final IDevice device;

	protected final Object lock = new Object();

	private final List<INotice> notices = new CopyOnWriteArrayList<INotice>();

	public CommonCredential(IDevice device, String id) {
		super();
		this.device = device;
		// The null check on id runs only when assertions are enabled, and the device is stored as
		// given.
		assert id != null;
		this.id = id;
	}

	@Override
	public void addNotice(INotice notice) {
		notices.add(notice);
		triggerEvent(new AttributeChangedEvent(this, "notices", null, notice));
	}

	@Override
	public void addNotificationListener(EventType type,
			INotificationListener listener) {
		// Unlike AbstractDeviceProvider, registration here takes no lock and calls no dependency
		// hooks.
		eventDispatcher.addNotificationListener(type, listener);
	}

	@Override
	public void clearNotices() {
		notices.clear();
		// Fires even when the list was already empty, with null as both the old and the new value.
		triggerEvent(new AttributeChangedEvent(this, "notices", null, null));
	}

	@Override
	public Object getAttribute(Object key) {
		return attributes.getAttribute(key);
	}

	/**
	 * Returns the live map, so subclasses can read and write attributes directly.
	 */
	protected AttributeMap getAttributes() {
		return attributes;
	}

	@Override
	public IDevice getDevice() {
		return device;
	}

	protected EventDispatcher getEventDispatcher() {
		return eventDispatcher;
	}

	public String getId() {
		return id;
	}

	@Override
	abstract public String getLabel();

	@Override
	abstract public String getName();

	@Override
	public List<INotice> getNotices() {
		return notices;
	}

	@Override
	public Object removeAttribute(Object key) {
		return attributes.removeAttribute(key);
	}

	@Override
	public boolean removeNotice(INotice notice) {
		// The event fires only when the notice was present, with the removed notice as the old
		// value and null as the new value.
		if (notices.remove(notice)) {
			triggerEvent(new AttributeChangedEvent(this, "notices", notice,
					null));
			return true;
		}
		return false;
	}

	@Override
	public void removeNotificationListener(EventType type,
			INotificationListener listener) {
		eventDispatcher.removeNotificationListener(type, listener);
	}

	@Override
	public Object setAttribute(Object key, Object value) {
		return attributes.setAttribute(key, value);
	}

	protected void triggerEvent(Event event) {
		eventDispatcher.triggerEvent(event);
	}
}
