/*
 * Shared base for devices: keeps identity, presentation settings, notices, principals, credentials
 * and per-type application factories, and reports changes as attribute events through one
 * dispatcher. init asks the provider for its application descriptors once and passes each to a
 * subclass hook that may register a factory; createApplication later finds the factory by the
 * class name of the application type. Principal and credential lists are replaced by copies on
 * every change, never altered in place, so a listing walks the list it started with. Static
 * helpers choose license accounts and unlock private keys for applications.
 */
package de.obvara.security.device.common;

import de.obvara.security.app.AuthenticationCanceled;
import de.obvara.security.app.AuthenticationFailed;
import de.obvara.security.app.ISecurityApplication;
import de.obvara.security.app.ISecurityApplicationDescriptor;
import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.app.decryption.IDecryptor;
import de.obvara.security.app.signature.ISigner;
import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.device.EnumDeviceState;
import de.obvara.security.device.ICredential;
import de.obvara.security.device.ICredentialFilter;
import de.obvara.security.device.IDevice;
import de.obvara.security.device.IDeviceProvider;
import de.obvara.security.device.IPrincipal;
import de.obvara.security.device.IPrincipalFilter;
import de.obvara.security.environment.SecurityEnvironment;
import de.obvara.security.privatekey.IPrivateKeyProvider;
import de.obvara.tools.attribute.AttributeMap;
import de.obvara.tools.authenticate.ConstantPasswordProvider;
import de.obvara.tools.authenticate.IPasswordProvider;
import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.converter.ConversionException;
import de.obvara.tools.converter.IConverter;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.event.AttributeChangedEvent;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.EventDispatcher;
import de.obvara.tools.event.EventType;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.infoset.ElementSerializationException;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.infoset.IElementConfigurable;
import de.obvara.tools.infoset.IElementSerializable;
import de.obvara.tools.license.ILicenseAccount;
import de.obvara.tools.license.LicenseEnvironment;
import de.obvara.tools.message.IMessage;
import de.obvara.tools.notice.INotice;
import de.obvara.tools.presentation.IPresentationSupport;
import de.obvara.tools.reflect.FieldException;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.reflect.ObjectTools;
import de.obvara.tools.yalf.api.ILogger;

import java.io.IOException;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The common base for devices.
 * <p>
 * On {@link #init()} the device asks its provider for the security application
 * descriptors and lets {@link #initSecurityApplication(ISecurityApplicationDescriptor)}
 * register a factory per application type. {@link #createApplication(String, IArgs)}
 * creates applications through these factories. The uses of signers and
 * decryptors are charged to the license accounts of
 * {@link #getLicenseAccountSign()} and {@link #getLicenseAccountDecrypt()}.
 */
public abstract class CommonDevice<P extends IDeviceProvider<?>> implements
		IDevice<P>, IPresentationSupport, IElementConfigurable,
		IElementSerializable {

	/**
	 * Converts an invocation argument (a script expression) to an
	 * {@link ICredentialFilter}.
	 */
	public static class CredentialFilterConverter implements
			IConverter<Object, ICredentialFilter> {

		/**
		 * A filter passes through unchanged; any other value is parsed by CredentialFilterTools,
		 * and a creation failure is wrapped as a ConversionException.
		 */
		@Override
		public ICredentialFilter convert(Object source) throws ConversionException {
			if (source instanceof ICredentialFilter) {
				return (ICredentialFilter) source;
			}
			try {
				return CredentialFilterTools.createFilter(source);
			} catch (ObjectCreationException e) {
				throw new ConversionException(e);
			}
		}

		@Override
		public Class<?> getSourceType() {
			return Object.class;
		}

		@Override
		public Class<?> getTargetType() {
			return ICredentialFilter.class;
		}
	}

	/**
	 * Converts an invocation argument (a script expression) to an
	 * {@link IPrincipalFilter}.
	 */
	public static class PrincipalFilterConverter implements
			IConverter<Object, IPrincipalFilter> {

		/**
		 * A filter passes through unchanged; any other value is parsed by PrincipalFilterTools,
		 * and a creation failure is wrapped as a ConversionException.
		 */
		@Override
		public IPrincipalFilter convert(Object source) throws ConversionException {
			if (source instanceof IPrincipalFilter) {
				return (IPrincipalFilter) source;
			}
			try {
				return PrincipalFilterTools.createFilter(source);
			} catch (ObjectCreationException e) {
				throw new ConversionException(e);
			}
		}

		@Override
		public Class<?> getSourceType() {
			return Object.class;
		}

		@Override
		public Class<?> getTargetType() {
			return IPrincipalFilter.class;
		}
	}

	public static final String LIC_PRODUCT_COMMON = "de.obvara.security.device.common"; //$NON-NLS-1$

	public static final String LIC_PROPERTY_APP_SIGN = "de.obvara.security.app.sign.account"; //$NON-NLS-1$

	public static final String LIC_PROPERTY_APP_DECRYPT = "de.obvara.security.app.decrypt.account"; //$NON-NLS-1$

	private static final ILogger Log = PACKAGE.Log;

	/**
	 * The license account a decryption is charged to.
	 */
	public static ILicenseAccount getLicenseAccountDecrypt() {
		// The account is looked up anew on each call, not cached.
		return LicenseEnvironment.get().getLicenseAccount(null, LIC_PROPERTY_APP_DECRYPT);
	}

	/**
	 * The license account a signature is charged to.
	 */
	public static ILicenseAccount getLicenseAccountSign() {
		return LicenseEnvironment.get().getLicenseAccount(null, LIC_PROPERTY_APP_SIGN);
	}

	/**
	 * The license account the uses of an application are charged to by default:
	 * the sign account for signers, the decrypt account for decryptors, none for
	 * other applications.
	 */
	public static ILicenseAccount getLicenseAccount(ISecurityApplication application) {
		// Signers are checked first, so an application that is both signer and decryptor is
		// charged to the sign account.
		if (application instanceof ISigner) {
			return getLicenseAccountSign();
		}
		if (application instanceof IDecryptor) {
			return getLicenseAccountDecrypt();
		}
		return null;
	}

	/**
	 * Access the private key for <code>certificate</code>, using the pin if given
	 * or else the application's password provider.
	 *
	 * @throws SecurityApplicationException
	 *             The key is not accessible; {@link AuthenticationFailed} for a wrong
	 *             password, {@link AuthenticationCanceled} if none was given.
	 */
	public static PrivateKey getPrivateKey(IX509PublicKeyCertificate certificate,
			ISecurityApplication application, IPrivateKeyProvider keyProvider,
			Secret pin, IMessage message) throws SecurityApplicationException {
		// A missing provider fails before any password is asked for.
		if (keyProvider == null) {
			throw new SecurityApplicationException("no private key provider"); //$NON-NLS-1$
		}
		IPasswordProvider passwordProvider;
		// A non-empty pin wins; a null or empty pin falls back to the application's password
		// provider, then to the security environment's.
		if (pin != null && !pin.isEmpty()) {
			passwordProvider = new ConstantPasswordProvider(pin);
		} else {
			passwordProvider = application == null ? null : application.getPasswordProvider();
			if (passwordProvider == null) {
				passwordProvider = SecurityEnvironment.get().getPasswordProvider();
			}
		}
		try {
			PrivateKey key = keyProvider.getPrivateKey(certificate, passwordProvider);
			// A null key means no password was given, so it is reported as a canceled
			// authentication.
			if (key == null) {
				throw new AuthenticationCanceled();
			}
			return key;
		} catch (UnrecoverableKeyException e) {
			throw new AuthenticationFailed(e.getLocalizedMessage(), e);
		} catch (IOException e) {
			throw new SecurityApplicationException(e.getLocalizedMessage(), e);
		}
	}

	private final AttributeMap attributes = new AttributeMap();

	private final EventDispatcher eventDispatcher = new EventDispatcher(this);

	/**
	 * Keyed by fully qualified type name; every access holds the lock on this map, and insertion
	 * order is kept.
	 */
	private final Map<String, IFactory<? extends ISecurityApplication>> factories = new LinkedHashMap<String, IFactory<? extends ISecurityApplication>>();

	private final String id;

	private String label;

	private String description;

	private String iconName;

	private String tip;

	/**
	 * Copy-on-write, so concurrent adds and removes cannot break the copy taken by getNotices.
	 */
	private final List<INotice> notices = new CopyOnWriteArrayList<INotice>();

	/**
	 * Replaced as a whole by setPrincipals, never changed in place.
	 */
	private List<IPrincipal> principals = new ArrayList<IPrincipal>();

	private List<ICredential> credentials = new ArrayList<ICredential>();

	private final P provider;

	private EnumDeviceState state = EnumDeviceState.AVAILABLE;

	/**
	 * Guards init so the descriptors are processed only once.
	 */
	private boolean initialized = false;

	protected CommonDevice(P provider, String id) {
		super();
		this.provider = provider;
		this.id = id;
	}

	@Override
	public void addNotice(INotice notice) {
		notices.add(notice);
		// The event carries the added notice as new value; clearing sends both values as null,
		// removing sends the notice as old value.
		triggerEvent(new AttributeChangedEvent(this, "notices", null, notice)); //$NON-NLS-1$
	}

	@Override
	public <T extends Event> void addNotificationListener(
			EventType<? super T> type, INotificationListener<T> listener) {
		eventDispatcher.addNotificationListener(type, listener);
	}

	@Override
	public void clearNotices() {
		notices.clear();
		triggerEvent(new AttributeChangedEvent(this, "notices", null, null)); //$NON-NLS-1$
	}

	@Override
	public void configure(IElement element) throws ConfigurationException {
		// A null element leaves all settings unchanged, and a missing attribute keeps the current
		// value.
		if (element == null) {
			return;
		}
		label = ElementTools.getString(element, "label", label); //$NON-NLS-1$
		description = ElementTools.getString(element, "description", description); //$NON-NLS-1$
		iconName = ElementTools.getString(element, "iconName", iconName); //$NON-NLS-1$
		tip = ElementTools.getString(element, "tip", tip); //$NON-NLS-1$
	}

	@Override
	public ISecurityApplication createApplication(String applicationTypeName,
			IArgs args) throws ObjectCreationException {
		IFactory<? extends ISecurityApplication> factory;
		// Only the lookup holds the lock; the instance is created outside it, so a slow factory
		// does not block registrations.
		synchronized (factories) {
			factory = factories.get(applicationTypeName);
		}
		// An unregistered type name, for example before init or for a type with no factory, fails
		// with an ObjectCreationException.
		if (factory == null) {
			throw new ObjectCreationException("device " + getId() //$NON-NLS-1$
					+ " has no application " + applicationTypeName); //$NON-NLS-1$
		}
		return factory.createInstance(args);
	}

	/**
	 * @return The label of the device if none is configured.
	 */
	protected String createLabel() {
		// By default the id serves as label.
		return getId();
	}

	/**
	 * Hook to load the principals before they are listed.
	 */
	protected void ensurePrincipalsAvailable() {
	}

	@Override
	public Object getAttribute(Object key) {
		return attributes.getAttribute(key);
	}

	@Override
	public String getDescription() {
		return description;
	}

	@Override
	public P getDeviceProvider() {
		return provider;
	}

	@Override
	public String getIconName() {
		// Falls back to a generic device icon name when none is configured.
		return iconName == null ? "icons/security/device" : iconName; //$NON-NLS-1$
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public String getLabel() {
		// The derived label is cached, so serialize writes it from then on; setLabel(null) makes
		// it derived again on the next call.
		if (label == null) {
			label = createLabel();
		}
		return label;
	}

	@Override
	public List<INotice> getNotices() {
		// Returns a snapshot, so later changes to the notices do not show through it.
		return Collections.unmodifiableList(new ArrayList<INotice>(notices));
	}

	/**
	 * The secret for the key of <code>certificate</code>: the arg <code>name</code>,
	 * else the secret stored for the certificate in the security environment, else
	 * empty (the application then asks its password provider).
	 */
	public Secret getSecret(IArgs args, String name, IX509PublicKeyCertificate certificate) {
		// The order is: a non-empty arg, then any secret stored under the certificate's unique
		// identifier, even an empty one, then Secret.EMPTY; with an empty arg and no certificate
		// the result is Secret.EMPTY.
		Secret secret = ArgTools.getSecretHide(args, name, null);
		if (secret != null && !secret.isEmpty()) {
			return secret;
		}
		if (certificate != null) {
			secret = SecurityEnvironment.get().getSecret(
					CertificateTools.getUniqueIdentifier(certificate));
			if (secret != null) {
				return secret;
			}
		}
		return Secret.EMPTY;
	}

	@Override
	public EnumDeviceState getState() {
		return state;
	}

	@Override
	public String getTip() {
		return tip;
	}

	@Override
	public Object getValue(String name) throws FieldException {
		// Properties are read reflectively by name through ObjectTools; setValue writes the same
		// way.
		return ObjectTools.get(this, name);
	}

	/**
	 * Initialize the device: register the application factories for the descriptors
	 * of the provider.
	 */
	public void init() {
		if (initialized) {
			return;
		}
		// Set before the provider check and before the loop, so a device without provider, a hook
		// calling init again, or a hook that throws all leave the device marked as initialized
		// with no retry.
		initialized = true;
		if (provider == null) {
			return;
		}
		Iterator<?> it = provider.listSecurityApplicationDescriptors();
		// A null iterator means no descriptors; elements are cast to descriptors without checking.
		while (it != null && it.hasNext()) {
			initSecurityApplication((ISecurityApplicationDescriptor) it.next());
		}
	}

	/**
	 * Hook to register a factory for the application described; does nothing by
	 * default.
	 */
	protected void initSecurityApplication(ISecurityApplicationDescriptor<?> descriptor) {
	}

	@Override
	public Iterator<ICredential> listCredentials(ICredentialFilter credentialFilter) {
		// A null filter accepts every credential; the result is a new list, so the returned
		// iterator is unaffected by later changes.
		List<ICredential> result = new ArrayList<ICredential>();
		for (ICredential credential : credentials) {
			if (credentialFilter == null || credentialFilter.accept(credential)) {
				result.add(credential);
			}
		}
		return result.iterator();
	}

	@Override
	public Iterator<IPrincipal> listPrincipals(IPrincipalFilter principalFilter) {
		ensurePrincipalsAvailable();
		List<IPrincipal> result = new ArrayList<IPrincipal>();
		for (IPrincipal principal : principals) {
			if (principalFilter == null || principalFilter.accept(principal)) {
				result.add(principal);
			}
		}
		return result.iterator();
	}

	@Override
	public void refresh() {
		// Only tells listeners that the principals may have changed; nothing is reloaded here.
		triggerEvent(new AttributeChangedEvent(this, "principals", null, null)); //$NON-NLS-1$
	}

	/**
	 * Register the factory creating the applications of <code>type</code>.
	 */
	protected void registerFactory(Class<?> type,
			IFactory<? extends ISecurityApplication> factory) {
		synchronized (factories) {
			// Registering the same type again replaces the factory but keeps its original position
			// in the map.
			factories.put(type.getName(), factory);
		}
	}

	/**
	 * Add a principal to the principals of this device.
	 */
	protected void registerPrincipal(IPrincipal principal) {
		// Null and principals already present by equals are ignored; otherwise a new list is built
		// so setPrincipals fires one event.
		if (principal == null || principals.contains(principal)) {
			return;
		}
		List<IPrincipal> newPrincipals = new ArrayList<IPrincipal>(principals);
		newPrincipals.add(principal);
		setPrincipals(newPrincipals);
	}

	@Override
	public Object removeAttribute(Object key) {
		return attributes.removeAttribute(key);
	}

	@Override
	public boolean removeNotice(INotice notice) {
		boolean removed = notices.remove(notice);
		if (removed) {
			triggerEvent(new AttributeChangedEvent(this, "notices", notice, null)); //$NON-NLS-1$
		}
		return removed;
	}

	@Override
	public <T extends Event> void removeNotificationListener(
			EventType<? super T> type, INotificationListener<T> listener) {
		eventDispatcher.removeNotificationListener(type, listener);
	}

	@Override
	public void serialize(IElement element) throws ElementSerializationException {
		// Only the id and an explicitly set or cached label are written.
		element.setAttributeValue("id", getId()); //$NON-NLS-1$
		if (label != null) {
			element.setAttributeValue("label", label); //$NON-NLS-1$
		}
	}

	@Override
	public Object setAttribute(Object key, Object value) {
		return attributes.setAttribute(key, value);
	}

	protected void setCredentials(List<ICredential> credentials) {
		// Copies the given list, a null list becomes empty, and unlike setPrincipals no event is
		// fired.
		this.credentials = credentials == null ? new ArrayList<ICredential>()
				: new ArrayList<ICredential>(credentials);
	}

	public void setLabel(String label) {
		this.label = label;
	}

	protected void setPrincipals(List<IPrincipal> principals) {
		// The event reports the previous list and the new copy.
		List<IPrincipal> old = this.principals;
		this.principals = principals == null ? new ArrayList<IPrincipal>()
				: new ArrayList<IPrincipal>(principals);
		triggerEvent(new AttributeChangedEvent(this, "principals", old, this.principals)); //$NON-NLS-1$
	}

	protected void setState(EnumDeviceState state) {
		// The event is fired even when the state is unchanged.
		EnumDeviceState old = this.state;
		this.state = state;
		triggerEvent(new AttributeChangedEvent(this, ATTR_STATE, old, state));
	}

	@Override
	public Object setValue(String name, Object value) throws FieldException {
		return ObjectTools.set(this, name, value);
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "[" + getId() + "]"; //$NON-NLS-1$ //$NON-NLS-2$
	}

	protected void triggerEvent(Event event) {
		// A listener failure is logged, not propagated, so the caller's change, already applied,
		// completes normally.
		try {
			eventDispatcher.triggerEvent(event);
		} catch (RuntimeException e) {
			Log.warn("event dispatch failed", e); //$NON-NLS-1$
		}
	}

}
