package de.obvara.security.service.device;

import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.device.IPrincipal;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.EventDispatcher;
import de.obvara.tools.event.EventType;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.notice.INotice;
import de.obvara.tools.reflect.IBasicInvocationSupport;
import de.obvara.tools.reflect.MethodException;
import de.obvara.tools.reflect.MethodExecutionException;
import de.obvara.tools.reflect.MethodNotFoundException;
import de.obvara.tools.string.StringTools;

import java.util.Collections;
import java.util.List;

/**
 * A wrapper principal to allow remote access
 */
public class RemotePrincipalImpl implements IPrincipal, IBasicInvocationSupport {

	/**
	 * The wrapped principal.
	 */
	private final IPrincipal principal;

	/**
	 * The remote device the principal is associated with
	 */
	private final RemoteDeviceImpl device;

	/**
	 * The event dispatcher.
	 */
	private final EventDispatcher eventDispatcher = new EventDispatcher(this);

	/**
	 * Create a new instance wrapping principal in a remote availability.
	 * 
	 * @param device
	 *            The remote device this principal belongs to.
	 * @param principal
	 *            The principal instance wrapped.
	 */
	protected RemotePrincipalImpl(RemoteDeviceImpl device,
			IPrincipal principal) {
		super();
		assert device != null;
		assert principal != null;
		this.device = device;
		this.principal = principal;
	}

	@Override
	public void addNotice(INotice value) {
		// not supported in service wrapper
	}

	/**
	 * Listeners are held by this wrapper's own dispatcher and receive only events passed to
	 * triggerEvent, not events of the wrapped principal.
	 */
	@Override
	public void addNotificationListener(EventType eventType,
			INotificationListener listener) {
		this.eventDispatcher.addNotificationListener(eventType, listener);

	}

	@Override
	public Object basicInvoke(String name, Object... args)
			throws MethodException {
		// The single argument must be an IArgs; a missing or wrong-typed argument fails before the
		// try block.
		IArgs _args = (IArgs) args[0];
		try {
			if ("supportsApplication".equals(name)) {
				String applicationId = ArgTools.getString(_args, "id", null);
				// A null or empty id is refused before the wrapped principal is asked, and the
				// refusal surfaces as a MethodExecutionException.
				if (StringTools.isEmpty(applicationId)) {
					throw new IllegalArgumentException("argument 'id' missing");
				}
				return getPrincipal().supportsApplication(applicationId);
			}
		} catch (Exception e) {
			throw new MethodExecutionException(this.getClass(), name, e);
		}
		throw new MethodNotFoundException(this.getClass(), name);
	}

	@Override
	public void clearNotices() {
		// not supported in service wrapper
	}

	@Override
	public Object getAttribute(Object key) {
		// not supported in service wrapper
		return null;
	}

	/**
	 * @return The RemoteDeviceImpl instance the remote principal is
	 *         based on.
	 * 
	 * @see IPrincipal#getDevice()
	 */
	@Override
	public RemoteDeviceImpl getDevice() {
		return this.device;
	}

	@Override
	public List<INotice> getNotices() {
		// not supported in service wrapper
		return Collections.emptyList();
	}

	/**
	 * @return Returns the wrapped principal.
	 */
	public IPrincipal getPrincipal() {
		return this.principal;
	}

	@Override
	public Object removeAttribute(Object key) {
		// not supported in service wrapper
		return null;
	}

	@Override
	public boolean removeNotice(INotice notice) {
		// not supported in service wrapper
		return false;
	}

	@Override
	public void removeNotificationListener(EventType eventType,
			INotificationListener listener) {
		this.eventDispatcher.removeNotificationListener(eventType, listener);
	}

	@Override
	public Object setAttribute(Object key, Object value) {
		// not supported in service wrapper
		return null;
	}

	@Override
	public boolean supportsApplication(String id) throws SecurityApplicationException {
		return getPrincipal().supportsApplication(id);
	}

	/**
	 * Fires the event to listeners registered on this wrapper only.
	 */
	protected void triggerEvent(Event event) {
		this.eventDispatcher.triggerEvent(event);
	}

}
