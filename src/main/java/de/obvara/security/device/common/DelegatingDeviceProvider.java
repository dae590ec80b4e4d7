/*
 * Presents another device provider under a different device type. Every call except listDevices is
 * forwarded unchanged to the delegate, so id, attributes, notices, listeners and security
 * application descriptors are the delegate's. Listing fetches all the delegate's devices, wraps
 * each through the subclass's wrapDevice, drops null results and only then applies the caller's
 * filter, so filters only ever see wrapping devices.
 */
package de.obvara.security.device.common;

import de.obvara.security.app.ISecurityApplicationDescriptor;
import de.obvara.security.device.IDevice;
import de.obvara.security.device.IDeviceFilter;
import de.obvara.security.device.IDeviceProvider;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.EventType;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.notice.INotice;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A device provider presenting the devices of another provider, each wrapped by
 * {@link #wrapDevice(IDevice)}.
 *
 * @param <DD>
 *            The type of the presented (wrapping) devices.
 * @param <DO>
 *            The type of the devices of the delegate.
 */
public abstract class DelegatingDeviceProvider<DD extends IDevice<?>, DO extends IDevice<?>>
		implements IDeviceProvider<DD> {

	/**
	 * Raw-typed provider whose devices are cast to DO when listed; set once in the constructor and
	 * never replaced.
	 */
	private final IDeviceProvider delegate;

	protected DelegatingDeviceProvider(IDeviceProvider delegate) {
		super();
		this.delegate = delegate;
	}

	@Override
	public void addNotice(INotice notice) {
		delegate.addNotice(notice);
	}

	@Override
	public <T extends Event> void addNotificationListener(EventType<? super T> type,
			INotificationListener<T> listener) {
		delegate.addNotificationListener(type, listener);
	}

	@Override
	public void clearNotices() {
		delegate.clearNotices();
	}

	@Override
	public Object getAttribute(Object key) {
		return delegate.getAttribute(key);
	}

	public IDeviceProvider getDelegate() {
		return delegate;
	}

	@Override
	public String getId() {
		return delegate.getId();
	}

	@Override
	public List<INotice> getNotices() {
		return delegate.getNotices();
	}

	@Override
	public Iterator<DD> listDevices(final IDeviceFilter deviceFilter) {
		List<DD> result = new ArrayList<DD>();
		// Passes null so the delegate returns every device unfiltered; the caller's filter is
		// applied below to the wrapped device instead.
		for (Iterator<?> it = delegate.listDevices(null); it.hasNext();) {
			// The cast to DO is unchecked, so it is not verified against the delegate's actual
			// device type at this point.
			DD device = wrapDevice((DO) it.next());
			// A null from wrapDevice hides that device, and a null filter keeps every wrapped
			// device. Example: three delegate devices, one wrapped to null and one rejected by the
			// filter, give a one-element iterator.
			if (device != null && (deviceFilter == null || deviceFilter.accept(device))) {
				result.add(device);
			}
		}
		// Iterates a list built by this call, so removing through this iterator touches only that
		// list, not the delegate.
		return result.iterator();
	}

	@Override
	public Iterator<ISecurityApplicationDescriptor> listSecurityApplicationDescriptors() {
		return delegate.listSecurityApplicationDescriptors();
	}

	@Override
	public Object removeAttribute(Object key) {
		return delegate.removeAttribute(key);
	}

	@Override
	public boolean removeNotice(INotice notice) {
		return delegate.removeNotice(notice);
	}

	@Override
	public <T extends Event> void removeNotificationListener(EventType<? super T> type,
			INotificationListener<T> listener) {
		delegate.removeNotificationListener(type, listener);
	}

	@Override
	public Object setAttribute(Object key, Object value) {
		return delegate.setAttribute(key, value);
	}

	/**
	 * The device presenting <code>device</code> of the delegate.
	 */
	protected abstract DD wrapDevice(DO device);

}
