/*
 * Wraps a device credential for a RemoteDeviceImpl: the credential's label, name, retry count and
 * capability flags are forwarded to the wrapped object, and the resetting credential is wrapped
 * again through the device. Notices and attributes are not stored, while notification listeners
 * are kept in this wrapper's own event dispatcher, which triggerEvent feeds. basicInvoke exposes
 * the same read methods by name for callers that dispatch on strings.
 */
package de.obvara.security.service.device;

import de.obvara.security.device.ICredential;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.EventDispatcher;
import de.obvara.tools.event.EventType;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.notice.INotice;
import de.obvara.tools.reflect.IBasicInvocationSupport;
import de.obvara.tools.reflect.MethodException;
import de.obvara.tools.reflect.MethodExecutionException;
import de.obvara.tools.reflect.MethodNotFoundException;

import java.util.Collections;
import java.util.List;

public class RemoteCredentialImpl implements ICredential,
		IBasicInvocationSupport {

	private final RemoteDeviceImpl device;

	private final ICredential credential;

	/**
	 * The dispatcher is constructed with this wrapper and holds listeners only for it, separate
	 * from any listeners of the wrapped credential.
	 */
	private final EventDispatcher eventDispatcher = new EventDispatcher(this);

	/**
	 * In the code here, instances are created by RemoteDeviceImpl.wrap, which caches one per
	 * credential; the asserts check for null only when assertions are enabled.
	 */
	protected RemoteCredentialImpl(RemoteDeviceImpl device,
			ICredential credential) {
		super();
		assert (device != null);
		assert (credential != null);
		this.device = device;
		this.credential = credential;
	}

	public void addNotice(INotice notice) {
		// do nothing
	}

	public void addNotificationListener(EventType eventType,
			INotificationListener listener) {
		eventDispatcher.addNotificationListener(eventType, listener);
	}

	/**
	 * The first argument is cast to IArgs outside the try, so an empty array or a value of another
	 * type throws directly rather than as a MethodExecutionException. Names are matched exactly,
	 * int and boolean results come back boxed, and any exception from a delegate is wrapped with
	 * this class and the name. A name that matches none of them ends in MethodNotFoundException.
	 */
	public Object basicInvoke(String name, Object... args)
			throws MethodException {
		IArgs argObject = (IArgs) args[0];
		try {

			if ("getLabel".equals(name)) //$NON-NLS-1$
				return getLabel();
			if ("getName".equals(name)) //$NON-NLS-1$
				return getName();
			if ("getResettingCredential".equals(name)) //$NON-NLS-1$
				return getResettingCredential();
			if ("getRetries".equals(name)) //$NON-NLS-1$
				return getRetries();
			if ("isChangeable".equals(name)) //$NON-NLS-1$
				return isChangeable();
			if ("isActive".equals(name)) //$NON-NLS-1$
				return isActive();
			if ("isInitializable".equals(name)) //$NON-NLS-1$
				return isInitializable();
			if ("isResettable".equals(name)) //$NON-NLS-1$
				return isResettable();
			if ("isVerifiable".equals(name)) //$NON-NLS-1$
				return isVerifiable();
		} catch (Exception e) {
			throw new MethodExecutionException(getClass(), name, e);
		}
		throw new MethodNotFoundException(getClass(), name);
	}

	public void clearNotices() {
		// do nothing
	}

	public Object getAttribute(Object key) {
		return null;
	}

	public ICredential getCredential() {
		return credential;
	}

	public RemoteDeviceImpl getDevice() {
		return device;
	}

	public String getLabel() {
		return getCredential().getLabel();
	}

	public String getName() {
		return getCredential().getName();
	}

	public List<INotice> getNotices() {
		return Collections.EMPTY_LIST;
	}

	/**
	 * Wraps through the device, so the same resetting credential always yields the same cached
	 * wrapper, and a null one stays null.
	 */
	public ICredential getResettingCredential() {
		return getDevice().wrap(getCredential().getResettingCredential());
	}

	public int getRetries() {
		return getCredential().getRetries();
	}

	public boolean isActive() {
		return getCredential().isActive();
	}

	public boolean isChangeable() {
		return getCredential().isChangeable();
	}

	public boolean isInitializable() {
		return getCredential().isInitializable();
	}

	public boolean isResettable() {
		return getCredential().isResettable();
	}

	public boolean isVerifiable() {
		return getCredential().isVerifiable();
	}

	public Object removeAttribute(Object key) {
		return null;
	}

	public boolean removeNotice(INotice notice) {
		return false;
	}

	public void removeNotificationListener(EventType eventType,
			INotificationListener listener) {
		eventDispatcher.removeNotificationListener(eventType, listener);
	}

	public Object setAttribute(Object key, Object value) {
		return null;
	}

	protected void triggerEvent(Event event) {
		eventDispatcher.triggerEvent(event);
	}

}
