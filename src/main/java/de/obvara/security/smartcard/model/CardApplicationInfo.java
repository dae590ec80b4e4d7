/*
 * Describes how one card application is built: configure reads the implementation class, its type,
 * the certificate bindings and an optional restriction from an element. createCardApplication then
 * makes an instance with a no-argument constructor, binds it to product, connection and this info,
 * and initializes it. Instances can also be filled through the setters without configure, as
 * CiCardProduct does for default applications; configuration then stays null. Classes are loaded
 * and initialized with this class's class loader.
 */
package de.obvara.security.smartcard.model;

import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.app.AbstractCardApplication;
import de.obvara.security.smartcard.model.app.CardApplicationBinding;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.infoset.IElement;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A configured card application of a card info. The "application" element names the
 * application type ("type", an interface) and the implementation ("class"); its "binding"
 * elements bind card holder certificates ("certificate", the certificate id) to it; the whole
 * element is handed to the application as its configuration.
 *
 * @param <T>
 *            reserved for a typed application
 */
public class CardApplicationInfo<T> implements ICardApplicationInfo {

	private final CiCardInfo cardInfo;

	/**
	 * The type under which the product looks the application up; it may be an interface the
	 * implementation fulfils.
	 */
	private Class<?> cardApplicationType;

	private Class<?> implementation;

	private IElement configuration;

	/**
	 * Never null through setBindings; configure replaces it with a new list each time.
	 */
	private List<CardApplicationBinding> bindings = new ArrayList<>();

	/**
	 * Null means not configured, so the product may fill it in later.
	 */
	private Integer restrictionCount;

	public CardApplicationInfo(CiCardInfo cardInfo) {
		this.cardInfo = cardInfo;
	}

	/**
	 * Reads type, implementation and bindings from <code>element</code>.
	 */
	public void configure(IElement element) throws ConfigurationException {
		this.configuration = element;
		String className = element.attributeValue("class", null); //$NON-NLS-1$
		// Without a "type" attribute the type is the class name itself, so the implementation is
		// its own type.
		String typeName = element.attributeValue("type", className); //$NON-NLS-1$
		if (className == null) {
			throw new ConfigurationException("application class missing"); //$NON-NLS-1$
		}
		implementation = loadClass(className);
		cardApplicationType = loadClass(typeName);
		// The type must be an ICardApplication and the implementation must be the type or a
		// subtype; otherwise configuration fails here, not at creation.
		if (!ICardApplication.class.isAssignableFrom(cardApplicationType)
				|| !cardApplicationType.isAssignableFrom(implementation)) {
			throw new ConfigurationException("application " + className + " is no " + typeName); //$NON-NLS-1$ //$NON-NLS-2$
		}
		bindings = new ArrayList<>();
		for (Iterator<IElement> i = element.elementIterator("binding"); i.hasNext();) { //$NON-NLS-1$
			IElement bindingElement = i.next();
			String certificateId = bindingElement.attributeValue("certificate", null); //$NON-NLS-1$
			// With no card info every binding fails. The certificate must resolve to a holder
			// certificate, and a missing "certificate" attribute passes null to the lookup.
			ICardCertificateInfo certificateInfo = cardInfo == null ? null
					: cardInfo.lookupCardCertificateInfo(certificateId);
			if (!(certificateInfo instanceof ICardHolderCertificateInfo)) {
				throw new ConfigurationException("binding certificate " + certificateId + " not found"); //$NON-NLS-1$ //$NON-NLS-2$
			}
			CardApplicationBinding binding = new CardApplicationBinding();
			binding.setCardHolderCertificateInfo((ICardHolderCertificateInfo) certificateInfo);
			bindings.add(binding);
		}
		// Integer.MIN_VALUE marks an absent "restriction", so that exact value configured is read
		// as unset.
		int restriction = ElementTools.getInt(element, "restriction", Integer.MIN_VALUE); //$NON-NLS-1$
		if (restriction != Integer.MIN_VALUE) {
			restrictionCount = restriction;
		}
	}

	@Override
	public ICardApplication createCardApplication(ICardProduct product, ICardConnection connection)
			throws CardApplicationException {
		Object instance;
		try {
			instance = implementation.getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw CardApplicationException.create("card application " + implementation.getName() //$NON-NLS-1$
					+ " can't be created", e); //$NON-NLS-1$
		}
		// The implementation must extend AbstractCardApplication, which configure does not check.
		if (!(instance instanceof AbstractCardApplication)) {
			throw new CardApplicationException("card application " + implementation.getName() //$NON-NLS-1$
					+ " is no AbstractCardApplication"); //$NON-NLS-1$
		}
		AbstractCardApplication application = (AbstractCardApplication) instance;
		// bind runs before initialize, so initialize can use the product, the connection and this
		// info.
		application.bind(product, connection, this);
		application.initialize();
		return application;
	}

	@Override
	public List<CardApplicationBinding> getBindings() {
		return bindings;
	}

	@Override
	@SuppressWarnings("unchecked")
	public Class<? extends ICardApplication> getCardApplicationType() {
		// configure has checked this cast; setCardApplicationType does not.
		return (Class<? extends ICardApplication>) cardApplicationType;
	}

	public CiCardInfo getCardInfo() {
		return cardInfo;
	}

	@Override
	public IElement getConfiguration() {
		return configuration;
	}

	public Class<?> getImplementation() {
		return implementation;
	}

	/**
	 * The restriction count for the applications, <code>null</code> when not set.
	 */
	public Integer getRestrictionCount() {
		return restrictionCount;
	}

	protected Class<?> loadClass(String name) throws ConfigurationException {
		try {
			return Class.forName(name, true, getClass().getClassLoader());
		} catch (ClassNotFoundException e) {
			throw new ConfigurationException("class " + name + " not found"); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	public void setBindings(List<CardApplicationBinding> bindings) {
		// Null becomes an empty list; any other list is stored as given, not copied.
		this.bindings = bindings == null ? new ArrayList<>() : bindings;
	}

	public void setCardApplicationType(Class<?> cardApplicationType) {
		this.cardApplicationType = cardApplicationType;
	}

	public void setImplementation(Class<?> implementation) {
		this.implementation = implementation;
	}

	public void setRestrictionCount(Integer restrictionCount) {
		this.restrictionCount = restrictionCount;
	}

	@Override
	public String toString() {
		return "CardApplicationInfo[" + cardApplicationType + "]"; //$NON-NLS-1$ //$NON-NLS-2$
	}
}
