/*
 * Exposes an underlying device provider to remote callers. Each device it lists is wrapped in a
 * RemoteDeviceImpl that is cached on the device itself, and basicInvoke maps request names onto
 * the provider methods. RemoteDeviceService creates the instance and calls setDeviceProvider
 * before handing it out; getId, listDevices and listSecurityApplicationDescriptors all delegate to
 * that provider.
 */
package de.obvara.security.service.device;

import de.obvara.security.app.ISecurityApplicationDescriptor;
import de.obvara.security.device.IDevice;
import de.obvara.security.device.IDeviceFilter;
import de.obvara.security.device.IDeviceProvider;
import de.obvara.security.device.common.DeviceFilterTools;
import de.obvara.tools.attribute.Attribute;
import de.obvara.tools.collection.IterableTools;
import de.obvara.tools.collection.ListTools;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.EventType;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.notice.INotice;
import de.obvara.tools.reflect.IBasicInvocationSupport;
import de.obvara.tools.reflect.MethodException;
import de.obvara.tools.reflect.MethodExecutionException;
import de.obvara.tools.reflect.MethodNotFoundException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * The provider for remote devices.
 */
public class RemoteDeviceProviderImpl implements
		IDeviceProvider<RemoteDeviceImpl>, IBasicInvocationSupport {

	/**
	 * Every listing and id query is forwarded to this provider; it stays null until
	 * setDeviceProvider runs.
	 */
	private IDeviceProvider<IDevice> deviceProvider;

	/**
	 * Raised by one in onDeviceProviderChanged for each event received.
	 */
	private int changed = 0;

	/**
	 * Forwards each event it receives to onDeviceProviderChanged.
	 */
	private final INotificationListener listenDeviceProviderChange = new INotificationListener() {

		@Override
		public void handleEvent(Event event) {
			onDeviceProviderChanged(event);
		}
	};

	/**
	 * The key under which wrap stores a device's RemoteDeviceImpl on the device, so the same
	 * wrapper is found again on later listings.
	 */
	private final Attribute attrRemoteDevice = new Attribute("remoteDevice");

	protected RemoteDeviceProviderImpl() {
		super();
	}

	@Override
	public void addNotice(INotice value) {
	}

	@Override
	public void addNotificationListener(EventType eventType,
			INotificationListener listener) {
	}

	@Override
	public Object basicInvoke(String name, Object... args) throws MethodException {
		// The first argument must be the request's IArgs. This cast runs before the try, so an
		// empty array or another type fails with an unwrapped runtime exception.
		IArgs _args = (IArgs) args[0];
		try {
			if ("getId".equals(name)) {
				return getId();
			}
			if ("getNotices".equals(name)) {
				return getNotices();
			}
			if ("listDevices".equals(name)) {
				// The optional "filter" argument becomes the device filter (null when absent), and
				// the wrapped-device iterator is drained into a list for the response.
				return ListTools.toList(listDevices(DeviceFilterTools.createFilter(ArgTools
						.getObject(_args, "filter", null))));
			}
			if ("listSecurityApplicationDescriptors".equals(name)) {
				return ListTools.toList(listSecurityApplicationDescriptors());
			}
		} catch (Exception e) {
			// Failures inside a recognised method are wrapped together with the method name; a
			// name not matched above skips this block and ends in MethodNotFoundException.
			throw new MethodExecutionException(this.getClass(), name, e);
		}
		throw new MethodNotFoundException(this.getClass(), name);
	}

	@Override
	public void clearNotices() {
	}

	@Override
	public Object getAttribute(Object key) {
		return null;
	}

	protected IDeviceProvider<IDevice> getDeviceProvider() {
		return this.deviceProvider;
	}

	@Override
	public String getId() {
		return getDeviceProvider().getId();
	}

	protected String getId(IArgs args) {
		return null;
	}

	@Override
	public List<INotice> getNotices() {
		return Collections.<INotice> emptyList();
	}

	@Override
	public Iterator<RemoteDeviceImpl> listDevices(IDeviceFilter filter) {
		List<RemoteDeviceImpl> list = new ArrayList<RemoteDeviceImpl>();
		// Every device from the underlying provider is wrapped eagerly into a new list, so the
		// returned iterator no longer depends on the provider's own iterator.
		for (IDevice device : IterableTools.in(getDeviceProvider().listDevices(
				filter))) {
			list.add(wrap(device));
		}
		return list.iterator();
	}

	@Override
	public Iterator<ISecurityApplicationDescriptor> listSecurityApplicationDescriptors() {
		return this.deviceProvider.listSecurityApplicationDescriptors();
	}

	protected void onDeviceProviderChanged(Event event) {
		// count the changes.
		this.changed++;
	}

	@Override
	public Object removeAttribute(Object key) {
		return null;
	}

	@Override
	public boolean removeNotice(INotice notice) {
		return false;
	}

	@Override
	public void removeNotificationListener(EventType eventType,
			INotificationListener listener) {
	}

	@Override
	public Object setAttribute(Object key, Object value) {
		return null;
	}

	protected void setDeviceProvider(IDeviceProvider deviceProvider) {
		this.deviceProvider = deviceProvider;
	}

	/**
	 * Wrap a device in a {@link RemoteDeviceImpl} instance.
	 * 
	 * @param device
	 *            The device to wrap.
	 * @return The {@link RemoteDeviceImpl} instance wrapping device.
	 */
	protected RemoteDeviceImpl wrap(IDevice device) {
		// Reusing the wrapper stored on the device keeps one RemoteDeviceImpl per device across
		// calls. For example, listing twice yields the same wrapper objects, as long as the device
		// keeps the attribute set below.
		RemoteDeviceImpl remoteDevice = (RemoteDeviceImpl) device
				.getAttribute(this.attrRemoteDevice);
		if (remoteDevice == null) {
			remoteDevice = new RemoteDeviceImpl(this, device);
			device.setAttribute(this.attrRemoteDevice, remoteDevice);
		}
		return remoteDevice;
	}
}
