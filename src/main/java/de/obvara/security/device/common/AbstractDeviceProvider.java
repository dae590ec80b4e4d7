/*
 * Base implementation of a device provider that holds an id, an attribute map, a notice list and
 * an event dispatcher. Each change to the notices fires an AttributeChangedEvent named notices,
 * which carries the old and new value. Adding the first listener and removing the last one call
 * hook methods that subclasses override to attach or detach outside dependencies. configure keeps
 * the element and reads the id from it.
 */
package de.obvara.security.device.common;

import de.obvara.security.device.IDevice;
import de.obvara.security.device.IDeviceFilter;
import de.obvara.security.device.IDeviceProvider;
import de.obvara.tools.attribute.AttributeMap;
import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.event.AttributeChangedEvent;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.EventDispatcher;
import de.obvara.tools.event.EventType;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.infoset.IElementConfigurable;
import de.obvara.tools.notice.INotice;
import de.obvara.tools.reflect.InvocableArgument;
import de.obvara.tools.reflect.InvocableMethod;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class AbstractDeviceProvider<T extends IDevice<?>>
		implements IDeviceProvider<T>, IElementConfigurable {

	public static final String ARG_ID = "id";

	private static final ILogger Log = PACKAGE.Log;

	/**
	 * The dispatcher uses this provider as the event source, and its listener count decides when
	 * the dependency hooks run.
	 */
	private final EventDispatcher eventDispatcher = new EventDispatcher(this);

	private String id;

	private final AttributeMap attributes = new AttributeMap();

	/**
	 * Because the list is copy-on-write, getNotices can return it directly and callers can iterate
	 * over it while notices are added or removed.
	 */
	private final List<INotice> notices = new CopyOnWriteArrayList<INotice>();

	private IElement configuration;

	/**
	 * Guards listener registration together with the hook calls, and subclasses can see it.
	 */
	protected final Object lock = new Object();

	protected AbstractDeviceProvider() {
		super();
	}

	@Override
	public void addNotice(INotice notice) {
		basicAddNotice(notice);
		// The old value is null and the new value is the notice; clearNotices sends null for both,
		// and removeNotice sends the removed notice as the old value.
		triggerEvent(new AttributeChangedEvent(this, "notices", null, notice));
	}

	/**
	 * Setup fine grained event dependencies on external components.
	 * 
	 * @see AbstractDevice#addNotificationListener(EventType, INotificationListener)
	 */
	protected void addNotificationDependencies() {
	}

	@Override
	public <E extends Event> void addNotificationListener(
			EventType<? super E> type, INotificationListener<E> listener) {
		synchronized (lock) {
			eventDispatcher.addNotificationListener(type, listener);
			// A size of exactly one means this call added the first listener, so the dependencies
			// are set up once and later listeners skip the hook.
			if (eventDispatcher.size() == 1) {
				addNotificationDependencies();
			}
		}
	}

	protected void basicAddNotice(INotice notice) {
		notices.add(notice);
	}

	protected void basicClearNotices() {
		notices.clear();
	}

	@Override
	public void clearNotices() {
		basicClearNotices();
		triggerEvent(new AttributeChangedEvent(this, "notices", null, null));
	}

	@Override
	public void configure(IElement configuration) throws ConfigurationException {
		if (Log.isLoggable(Level.DEBUG)) {
			Log.log(Level.DEBUG, "configure " + this); //$NON-NLS-1$
			Log.log(Level.DEBUG, "configuration \n" + configuration); //$NON-NLS-1$
		}
		this.configuration = configuration;
		// The current id is the default, so a configuration without an id entry keeps the id that
		// was set before.
		setId(ElementTools.getString(configuration, ARG_ID, getId()));
	}

	@Override
	public Object getAttribute(Object key) {
		return attributes.getAttribute(key);
	}

	protected IElement getConfiguration() {
		return configuration;
	}

	protected EventDispatcher getEventDispatcher() {
		return eventDispatcher;
	}

	@Override
	@InvocableMethod
	public String getId() {
		return id;
	}

	@Override
	public List<INotice> getNotices() {
		return notices;
	}

	@Override
	public Iterator<T> listDevices(
			@InvocableArgument(name = "filter") IDeviceFilter deviceFilter) {
		// Lists no devices by default, so DeviceTools.lookupDevice and toDevice return null for a
		// provider that does not override this.
		return Collections.emptyIterator();
	}

	@Override
	public Object removeAttribute(Object key) {
		return attributes.removeAttribute(key);
	}

	@Override
	public boolean removeNotice(INotice notice) {
		// The event fires only when the notice was present, so removing an absent notice is silent
		// and returns false.
		if (notices.remove(notice)) {
			triggerEvent(new AttributeChangedEvent(this, "notices", notice,
					null));
			return true;
		}
		return false;
	}

	protected void removeNotificationDependencies() {
	}

	@Override
	public <E extends Event> void removeNotificationListener(
			EventType<? super E> type, INotificationListener<E> listener) {
		synchronized (lock) {
			eventDispatcher.removeNotificationListener(type, listener);
			// Dependencies are dropped only after the last listener is gone, which matches the
			// first-listener check in addNotificationListener.
			if (eventDispatcher.isEmpty()) {
				removeNotificationDependencies();
			}
		}
	}

	@Override
	public Object setAttribute(Object key, Object value) {
		return attributes.setAttribute(key, value);
	}

	protected void setId(String id) {
		this.id = id;
	}

	protected void triggerEvent(Event event) {
		eventDispatcher.triggerEvent(event);
	}

}
