package de.obvara.security.signature;

import de.obvara.security.app.validation.ISignatureContainerValidator;
import de.obvara.security.app.validation.ISignatureContainerValidatorFactory;
import de.obvara.tools.adapter.IAdapterSupport;
import de.obvara.tools.attribute.AttributeMap;
import de.obvara.tools.attribute.IAttributeSupport;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.EventDispatcher;
import de.obvara.tools.event.EventType;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.event.INotificationSupport;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.stream.StreamTools;

import java.io.IOException;
import java.io.InputStream;

/**
 * The base of sets of {@link ISignatureEntry} instances. A
 * {@link ISignatureContainer} is either a root structure of a signature, like a
 * SignerInfos or SignedData or some kind of list that contains several
 * signatures, like the result of PDF document signing.
 * 
 */
abstract public class AbstractSignatureContainer implements ISignatureContainer,
		IAdapterSupport, INotificationSupport {

	/**
	 * Property name passed to triggerChanged when the locator changes, for listeners to match on.
	 */
	public static final String ATTR_LOCATOR = "locator";

	private EventDispatcher dispatcher = new EventDispatcher(this);

	private final IAttributeSupport attributeSupport = new AttributeMap();

	/**
	 * Backing object supplied by subclasses and returned unchanged by getImpl; EncodedSignature
	 * stores its raw signature bytes here.
	 */
	private final Object impl;

	protected AbstractSignatureContainer(Object impl) {
		super();
		this.impl = impl;
	}

	@Override
	public void addNotificationListener(EventType eventType,
			INotificationListener listener) {
		dispatcher.addNotificationListener(eventType, listener);
	}

	/**
	 * Default has no validator; subclasses override to offer one via getAdapter.
	 */
	protected ISignatureContainerValidator createSignatureContainerValidator() {
		return null;
	}

	protected ISignatureContainerValidatorFactory createSignatureContainerValidatorFactory() {
		return null;
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	public <T> T getAdapter(Class<T> adapterType) {
		if (adapterType == ISignatureContainerValidatorFactory.class) {
			ISignatureContainerValidatorFactory result = createSignatureContainerValidatorFactory();
			return (T) result;
		}
		if (adapterType == ISignatureContainerValidator.class) {
			ISignatureContainerValidator result = createSignatureContainerValidator();
			return (T) result;
		}
		return null;
	}

	/**
	 * The encoded form of this container, by default the bytes of its locator; null when they
	 * cannot be read.
	 */
	public byte[] getBytes() {
		ILocator locator = getLocator();
		if (locator == null) {
			return null;
		}
		try (InputStream in = locator.getInputStream()) {
			return StreamTools.toByteArray(in);
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * The name (with type extension) this container goes by.
	 */
	abstract public String getTypedName();

	@Override
	final public Object getAttribute(Object name) {
		return attributeSupport.getAttribute(name);
	}

	@Override
	public String getContentType() {
		return "application/octet-stream";
	}

	@Override
	public Object getImpl() {
		return impl;
	}

	@Override
	public int getSize() {
		// Delegates to getEntries, so subclasses must return a non-null list.
		return getEntries().size();
	}

	@Override
	public boolean isDetached() {
		return false;
	}

	/**
	 * Defined purely as the negation of isDetached, so overriding isDetached is enough.
	 */
	public boolean isInternal() {
		return !isDetached();
	}

	/**
	 * Outgoing event (changed notification) of an property has occured.
	 * 
	 * @param oldLocator
	 * @param newLocator
	 * 
	 */
	protected void locatorChanged(ILocator oldLocator, ILocator newLocator) {
		// Listeners receive the old and new locators under ATTR_LOCATOR.
		triggerChanged(ATTR_LOCATOR, oldLocator, newLocator);
	}

	@Override
	final public Object removeAttribute(Object name) {
		return attributeSupport.removeAttribute(name);
	}

	@Override
	public void removeNotificationListener(EventType eventType,
			INotificationListener listener) {
		dispatcher.removeNotificationListener(eventType, listener);
	}

	@Override
	final public Object setAttribute(Object name, Object value) {
		return attributeSupport.setAttribute(name, value);
	}

	protected void triggerChanged(Object property, Object oldValue,
			Object newValue) {
		dispatcher.triggerChanged(property, oldValue, newValue);
	}

	protected void triggerEvent(Event event) {
		dispatcher.triggerEvent(event);
	}
}
