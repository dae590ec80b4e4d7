/*
 * Wraps an IDevice for a RemoteDeviceProviderImpl so that what the device hands out comes back
 * wrapped as well: credentials become RemoteCredentialImpl, principals become RemotePrincipalImpl
 * or RemoteX509PrincipalImpl, and signer applications become RemoteSignerImpl. Credential and
 * principal wrappers are cached as attributes on the wrapped object, so listing twice yields the
 * same wrapper for the same item. State and named values go straight to the device, while notices,
 * attributes and listeners are not kept here and refresh does nothing. basicInvoke offers
 * createApplication, the two listings, getState and getLabel by name.
 */
package de.obvara.security.service.device;

import de.obvara.security.app.ISecurityApplication;
import de.obvara.security.app.signature.ISigner;
import de.obvara.security.device.EnumDeviceState;
import de.obvara.security.device.ICredential;
import de.obvara.security.device.ICredentialFilter;
import de.obvara.security.device.IDevice;
import de.obvara.security.device.IDeviceProvider;
import de.obvara.security.device.IPrincipal;
import de.obvara.security.device.IPrincipalFilter;
import de.obvara.security.device.IX509Principal;
import de.obvara.security.device.common.CredentialFilterTools;
import de.obvara.security.device.common.PrincipalFilterTools;
import de.obvara.tools.attribute.Attribute;
import de.obvara.tools.collection.ConversionIterator;
import de.obvara.tools.event.EventType;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.notice.INotice;
import de.obvara.tools.presentation.IPresentationSupport;
import de.obvara.tools.reflect.FieldException;
import de.obvara.tools.reflect.IBasicInvocationSupport;
import de.obvara.tools.reflect.MethodException;
import de.obvara.tools.reflect.MethodExecutionException;
import de.obvara.tools.reflect.MethodNotFoundException;
import de.obvara.tools.reflect.ObjectCreationException;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class RemoteDeviceImpl implements IDevice, IBasicInvocationSupport,
		IPresentationSupport {

	private final RemoteDeviceProviderImpl provider;

	private final IDevice device;

	/**
	 * Cache keys for the wrappers stored on principals and credentials; they are instance fields,
	 * so each device wrapper owns its own key objects.
	 */
	private final Attribute attrRemotePrincipal = new Attribute(
			"remotePrincipal"); //$NON-NLS-1$

	private final Attribute attrRemoteCredential = new Attribute("remoteC"); //$NON-NLS-1$

	protected RemoteDeviceImpl(RemoteDeviceProviderImpl provider, IDevice device) {
		super();
		this.provider = provider;
		this.device = device;
	}

	public void addNotice(INotice notice) {
		// do nothing
	}

	public void addNotificationListener(EventType eventType,
			INotificationListener listener) {
	}

	public Object basicInvoke(String name, Object... args)
			throws MethodException {
		// The cast to IArgs sits outside the try, so a missing or wrong first argument is not
		// wrapped. Inside, createApplication reads the string "id" and the args "args", and the
		// listings build their filter from the "filter" object, each defaulting to null. Any
		// exception, including one from filter creation, becomes a MethodExecutionException with
		// an empty message.
		IArgs argObject = (IArgs) args[0];
		try {
			if ("createApplication".equals(name)) //$NON-NLS-1$
				return createApplication(
						ArgTools.getString(argObject, "id", null), ArgTools.getArgs(argObject, "args", null)); //$NON-NLS-1$ //$NON-NLS-2$
			if ("listCredentials".equals(name)) //$NON-NLS-1$
				return listCredentials(CredentialFilterTools
						.createFilter(ArgTools.getObject(argObject, "filter", //$NON-NLS-1$
								null)));
			if ("listPrincipals".equals(name)) //$NON-NLS-1$
				return listPrincipals(PrincipalFilterTools
						.createFilter(ArgTools.getObject(argObject, "filter", //$NON-NLS-1$
								null)));
			if ("getState".equals(name)) //$NON-NLS-1$
				return getState();
			if ("getLabel".equals(name)) //$NON-NLS-1$
				return getLabel();
		} catch (Exception e) {
			throw new MethodExecutionException(getClass(), name, "", e); //$NON-NLS-1$
		}
		throw new MethodNotFoundException(getClass(), name);
	}

	public void clearNotices() {
		// do nothing
	}

	public ISecurityApplication createApplication(String name, IArgs args)
			throws ObjectCreationException {
		// The result is null unless the created application is an ISigner.
		return wrap(getDevice().createApplication(name, args));
	}

	public Object getAttribute(Object key) {
		return null;
	}

	public String getDescription() {
		return getTip();
	}

	protected IDevice getDevice() {
		return device;
	}

	public RemoteDeviceProviderImpl getDeviceProvider() {
		return provider;
	}

	public String getIconName() {
		return null;
	}

	public String getId() {
		return null;
	}

	/**
	 * Prefers the device's own presentation label and falls back to toString(); getTip and
	 * getDescription both return this same string.
	 */
	public String getLabel() {
		return device instanceof IPresentationSupport ? ((IPresentationSupport) device)
				.getLabel() : device.toString();
	}

	public List<INotice> getNotices() {
		return Collections.EMPTY_LIST;
	}

	protected IDeviceProvider getProvider() {
		return provider;
	}

	public EnumDeviceState getState() {
		return getDevice().getState();
	}

	public String getTip() {
		return getLabel();
	}

	public Object getValue(String name) throws FieldException {
		return getDevice().getValue(name);
	}

	/**
	 * The device's iterator is raw, and each element it yields passes through wrap, so callers see
	 * cached RemoteCredentialImpl objects instead of the device's credentials.
	 */
	public Iterator<ICredential> listCredentials(ICredentialFilter filter) {
		Iterator iterator = getDevice().listCredentials(filter);
		return new ConversionIterator<ICredential, ICredential>(iterator) {
			@Override
			protected ICredential createTargetObject(ICredential credential) {
				return wrap(credential);
			}
		};
	}

	public Iterator<IPrincipal> listPrincipals(IPrincipalFilter filter) {
		Iterator iterator = getDevice().listPrincipals(filter);
		return new ConversionIterator<IPrincipal, IPrincipal>(iterator) {
			@Override
			protected IPrincipal createTargetObject(IPrincipal principal) {
				return wrap(principal);
			}
		};
	}

	public void refresh() {
	}

	public Object removeAttribute(Object key) {
		return null;
	}

	public boolean removeNotice(INotice notice) {
		return false;
	}

	public void removeNotificationListener(EventType eventType,
			INotificationListener listener) {
	}

	public Object setAttribute(Object key, Object value) {
		return null;
	}

	public Object setValue(String name, Object value) throws FieldException {
		return getDevice().setValue(name, value);
	}

	/**
	 * Returns the wrapper cached on the credential, creating and storing one on first use; null
	 * passes through as null.
	 */
	protected RemoteCredentialImpl wrap(ICredential credential) {
		if (credential == null) {
			return null;
		}
		RemoteCredentialImpl attribute = (RemoteCredentialImpl) credential
				.getAttribute(attrRemoteCredential);
		if (attribute == null) {
			attribute = new RemoteCredentialImpl(this, credential);
			credential.setAttribute(attrRemoteCredential, attribute);
		}
		return attribute;
	}

	protected RemotePrincipalImpl wrap(IPrincipal principal) {
		if (principal == null) {
			return null;
		}
		RemotePrincipalImpl attribute = (RemotePrincipalImpl) principal
				.getAttribute(attrRemotePrincipal);
		if (attribute == null) {
			// The kind of wrapper is fixed on the first call: X.509 principals get the
			// RemoteX509PrincipalImpl subclass, and later calls return whatever was cached.
			if (principal instanceof IX509Principal) {
				attribute = new RemoteX509PrincipalImpl(this,
						(IX509Principal) principal);
			} else {
				attribute = new RemotePrincipalImpl(this, principal);
			}
			principal.setAttribute(attrRemotePrincipal, attribute);
		}
		return attribute;
	}

	/**
	 * Only signers are wrapped, with a fresh RemoteSignerImpl on every call since nothing is
	 * cached; any other application, and null, map to null.
	 */
	protected ISecurityApplication wrap(
			ISecurityApplication securityApplication) {
		if (securityApplication instanceof ISigner) {
			return new RemoteSignerImpl(this, (ISigner) securityApplication);
		}
		return null;
	}
}
