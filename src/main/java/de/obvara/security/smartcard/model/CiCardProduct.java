package de.obvara.security.smartcard.model;

import de.obvara.security.smartcard.app.common.IQSignApplication;
import de.obvara.security.smartcard.app.filesystem.CardFileNotFoundException;
import de.obvara.security.smartcard.card.ICard;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.card.ResponseAPDU;
import de.obvara.security.smartcard.model.app.CardApplicationBinding;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.model.app.CardStatusCodeException;
import de.obvara.tools.attribute.Attribute;
import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * A card product described by a card info file ({@link CiCardProductFactory}). The root
 * element carries "id", "issuer", "label", "os" (operating system class) and "messages" (bundle
 * name); "accept/property" elements (name, value as regular expression) decide whether a card
 * is of the product; "responses/response" elements (ins, sw1, sw2, class, message) map status
 * words to exceptions; the rest is the card info ({@link CiCardInfoConfigurationBuilder}).
 */
public class CiCardProduct implements ICardProduct {

	/**
	 * Connection attribute holding the per-connection application instances, one per requested
	 * type.
	 */
	private static final Attribute ATTR_APPLICATIONS = new Attribute("cardApplications"); //$NON-NLS-1$

	private CiCardProductFactory factory;

	private IElement configuration;

	/**
	 * Set during accept or accepted. The factory creates a new product per lookup, so this belongs
	 * to one card.
	 */
	private CiCardInfo cardInfo;

	private ICardOperatingSystem cardOperatingSystem;

	private CardResponseHandler responseHandler;

	public CiCardProduct() {
		super();
	}

	@Override
	public boolean accept(ICardProductFactory productFactory, ICardConnection connection)
			throws CardApplicationException {
		IElement accept = ElementTools.getElement(getConfiguration(), "accept"); //$NON-NLS-1$
		if (accept == null) {
			return false;
		}
		// the properties that need no card info are checked first
		for (Iterator<IElement> i = accept.elementIterator("property"); i.hasNext();) { //$NON-NLS-1$
			IElement property = i.next();
			// A property without a name never matches and rejects the card.
			String name = property.attributeValue("name", null); //$NON-NLS-1$
			if (isCardProperty(name) && !acceptProperty(productFactory, connection, name,
					property.attributeValue("value", ".*"))) { //$NON-NLS-1$ //$NON-NLS-2$
				return false;
			}
		}
		// The card info is built only after the card properties passed. If it cannot be built, the
		// card is not of this product.
		try {
			cardInfo = new CiCardInfo();
			initializeCardInfo(connection, cardInfo);
		} catch (ConfigurationException | RuntimeException e) {
			cardInfo = null;
			return false;
		}
		// Second pass over the card info properties. Unknown names have no value and reject the
		// card.
		for (Iterator<IElement> i = accept.elementIterator("property"); i.hasNext();) { //$NON-NLS-1$
			IElement property = i.next();
			String name = property.attributeValue("name", null); //$NON-NLS-1$
			if (!isCardProperty(name) && !acceptProperty(productFactory, connection, name,
					property.attributeValue("value", ".*"))) { //$NON-NLS-1$ //$NON-NLS-2$
				return false;
			}
		}
		return true;
	}

	@Override
	public boolean acceptCardHolderCertificate(CardHolderCertificate certificate) {
		// Every certificate that is not null is accepted.
		return certificate != null;
	}

	/**
	 * Matches a card property against the regular expression <code>re</code>: "atr" and
	 * "historicalBytes" (hex, upper case), "terminal" (reader name) and "cardInfo.&lt;name&gt;"
	 * (a card info property).
	 */
	public boolean acceptProperty(ICardProductFactory productFactory, ICardConnection connection, String name,
			String re) throws CardApplicationException {
		String value = null;
		if ("atr".equals(name)) { //$NON-NLS-1$
			value = hex(getAtr(connection));
		} else if ("historicalBytes".equals(name)) { //$NON-NLS-1$
			value = hex(getHistoricalBytes(getAtr(connection)));
		} else if ("terminal".equals(name)) { //$NON-NLS-1$
			value = connection.getCardTerminal() == null ? null : connection.getCardTerminal().getName();
		} else if (name != null && name.startsWith("cardInfo.") && cardInfo != null) { //$NON-NLS-1$
			// 9 is the length of "cardInfo.".
			value = cardInfo.lookupProperty(name.substring(9));
		}
		// Pattern.matches needs the whole value to match. A missing value rejects the card even
		// for ".*".
		return value != null && Pattern.matches(re, value);
	}

	@Override
	public void accepted(ICardProductFactory productFactory, ICardConnection connection)
			throws CardApplicationException {
		// Covers calls to accepted without a successful accept. Here a build failure is thrown
		// instead of rejecting.
		if (cardInfo == null) {
			cardInfo = new CiCardInfo();
			try {
				initializeCardInfo(connection, cardInfo);
			} catch (ConfigurationException e) {
				throw CardApplicationException.create(e);
			}
		}
		// Only CardApplicationInfo instances can be adapted.
		for (ICardApplicationInfo info : cardInfo.getCardApplicationInfos()) {
			if (info instanceof CardApplicationInfo) {
				updateCardApplicationInfo(connection, (CardApplicationInfo) info);
			}
		}
	}

	@Override
	public void checkResponse(RequestAPDU request, ResponseAPDU response) throws CardApplicationException {
		// a PIN the card refused (VERIFY with data answered 63Cx, x tries left, or 6983, blocked)
		if (request != null && request.getIns() == 0x20 && request.getData() != null
				&& request.getData().length > 0
				&& ((response.getSw1() == 0x63 && (response.getSw2() & 0xF0) == 0xC0)
						|| (response.getSw1() == 0x69 && response.getSw2() == 0x83))) {
			throw new de.obvara.security.smartcard.model.app.CardAuthenticationFailedException(
					String.format("%02X%02X PIN refused", response.getSw1(), response.getSw2())); //$NON-NLS-1$
		}
		// Must run after the PIN check, because the handler lets 63xx and, for VERIFY, 6983 pass.
		// VERIFY without data (a status query) reaches the handler directly.
		getResponseHandler().checkResponse(request, response);
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T extends ICardApplication> T createCardApplication(ICardConnection connection, Class<T> type)
			throws CardApplicationException {
		Map<Class<?>, ICardApplication> applications = getApplications(connection);
		// Locking on the map makes concurrent callers on one connection get the same instance.
		synchronized (applications) {
			ICardApplication application = applications.get(type);
			if (application == null) {
				// An application declared in the card info wins over the built-in defaults.
				ICardApplicationInfo info = lookupCardApplicationInfo(type);
				if (info == null) {
					info = createDefaultCardApplicationInfo(type);
				}
				if (info == null) {
					throw new de.obvara.security.smartcard.model.app.CardApplicationNotSupported(type);
				}
				application = info.createCardApplication(this, connection);
				// Cached for the connection's lifetime. Later card info changes do not affect it.
				applications.put(type, application);
			}
			return (T) application;
		}
	}

	/**
	 * The application info used when the card info declares none for <code>type</code>: the
	 * generic file system and card management applications, or the class itself when a
	 * concrete application class is asked for.
	 */
	protected ICardApplicationInfo createDefaultCardApplicationInfo(Class<?> type) {
		Class<?> implementation = null;
		if (type == de.obvara.security.smartcard.app.filesystem.IFileSystemApplication.class) {
			implementation = de.obvara.security.smartcard.app.filesystem.GenericFileSystemApp.class;
		} else if (type == de.obvara.security.smartcard.app.filesystem.AbstractCardManagementApp.class) {
			implementation = de.obvara.security.smartcard.app.filesystem.GenericCardManagementApp.class;
		}
		// A concrete AbstractCardApplication subclass serves as its own implementation.
		if (implementation == null && !type.isInterface()
				&& !java.lang.reflect.Modifier.isAbstract(type.getModifiers())
				&& de.obvara.security.smartcard.model.app.AbstractCardApplication.class.isAssignableFrom(type)) {
			// a concrete application class asked for directly
			implementation = type;
		}
		if (implementation == null) {
			return null;
		}
		// Bound to the current card info, which is null if neither accept nor accepted ran.
		CardApplicationInfo<Object> info = new CardApplicationInfo<Object>(cardInfo);
		info.setCardApplicationType(type);
		info.setImplementation(implementation);
		return info;
	}

	/**
	 * The restriction of all applications (operations per authentication), -1 for none.
	 */
	protected int createGlobalRestriction(ICardConnection connection) throws CardApplicationException {
		// -1 means no restriction. Subclasses override this to read the card's limit.
		return -1;
	}

	/**
	 * The restriction of qualified signature applications, -1 for none.
	 */
	protected int createQSigRestriction(ICardConnection connection) throws CardApplicationException {
		return createGlobalRestriction(connection);
	}

	protected CardResponseHandler createResponseHandler() {
		CardResponseHandler handler = new CardResponseHandler();
		// ISO 7816-4: normal processing and warnings pass, errors raise
		handler.addResponseMap("*", "*", "*", CardStatusCodeException.class, null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		handler.addResponseMap("*", "90", "0", null, null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		handler.addResponseMap("*", "61", "*", null, null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		handler.addResponseMap("*", "62", "*", null, null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		handler.addResponseMap("*", "63", "*", null, null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		handler.addResponseMap("20", "69", "83", null, null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		handler.addResponseMap("20", "69", "84", null, null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		handler.addResponseMap("*", "6a", "82", CardFileNotFoundException.class, null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		IElement responses = ElementTools.getElement(getConfiguration(), "responses"); //$NON-NLS-1$
		if (responses != null) {
			for (Iterator<IElement> i = responses.elementIterator("response"); i.hasNext();) { //$NON-NLS-1$
				IElement response = i.next();
				// Missing ins, sw1 or sw2 default to the wildcard "*". A response without "class"
				// gets a null exception class, like the passing entries above.
				handler.addResponseMap(response.attributeValue("ins", "*"), response.attributeValue("sw1", "*"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
						response.attributeValue("sw2", "*"), loadExceptionClass(response.attributeValue("class", null)), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						response.attributeValue("message", null)); //$NON-NLS-1$
			}
		}
		return handler;
	}

	protected Map<Class<?>, ICardApplication> getApplications(ICardConnection connection) {
		// Locking on the connection keeps two products from each storing their own map.
		synchronized (connection) {
			@SuppressWarnings("unchecked")
			Map<Class<?>, ICardApplication> map = (Map<Class<?>, ICardApplication>) connection
					.getAttribute(ATTR_APPLICATIONS);
			if (map == null) {
				map = new HashMap<>();
				connection.setAttribute(ATTR_APPLICATIONS, map);
			}
			return map;
		}
	}

	protected byte[] getAtr(ICardConnection connection) {
		ICard card = connection.getCard();
		// Null when no card is present. hex and getHistoricalBytes accept that.
		return card == null ? null : card.getAtr().getBytes();
	}

	@Override
	public CiCardInfo getCardInfo() {
		return cardInfo;
	}

	/**
	 * The name of the card info text resource shown for the product.
	 */
	public String getCardInfoFile() {
		return getFactory() == null ? null : getFactory().getCardInfoFile();
	}

	@Override
	public synchronized ICardOperatingSystem getCardOperatingSystem() {
		if (cardOperatingSystem == null) {
			// Loaded once with the product's class loader. The class needs a public no-argument
			// constructor.
			String className = getConfiguration() == null ? null : getConfiguration().attributeValue("os", null); //$NON-NLS-1$
			if (className != null) {
				try {
					cardOperatingSystem = (ICardOperatingSystem) Class
							.forName(className, true, getClass().getClassLoader()).getDeclaredConstructor()
							.newInstance();
				} catch (ReflectiveOperationException | ClassCastException e) {
					// The failure is not cached, so the next call tries again.
					throw new IllegalStateException("card operating system " + className + " not available", e); //$NON-NLS-1$ //$NON-NLS-2$
				}
			} else {
				cardOperatingSystem = new CommonCardOperatingSystem();
			}
		}
		return cardOperatingSystem;
	}

	public IElement getConfiguration() {
		return configuration;
	}

	@Override
	public CiCardProductFactory getFactory() {
		return factory;
	}

	/**
	 * The historical bytes of an ATR (ISO 7816-3).
	 */
	protected byte[] getHistoricalBytes(byte[] atr) {
		if (atr == null || atr.length < 2) {
			return null;
		}
		// T0 low nibble K is the number of historical bytes. Its high nibble Y1 flags TA1..TD1.
		int k = atr[1] & 0x0F;
		int index = 1;
		// Each set Y bit is one interface byte. When TD is present (bit 0x08), its high nibble is
		// the next Y. For example, 3B 8F 80 01 gives K = 15, TD1 = 80 at 2, TD2 = 01 at 3, and the
		// historical bytes start at 4.
		int y = (atr[1] & 0xF0) >> 4;
		while (true) {
			int count = Integer.bitCount(y);
			int td = (y & 0x08) != 0 ? index + count : -1;
			index += count;
			// A TD index past the end stops the walk instead of failing.
			if (td < 0 || td >= atr.length) {
				break;
			}
			y = (atr[td] & 0xF0) >> 4;
		}
		int start = index + 1;
		// An ATR too short for K bytes yields null, not a partial array.
		if (start + k > atr.length) {
			return null;
		}
		byte[] result = new byte[k];
		System.arraycopy(atr, start, result, 0, k);
		return result;
	}

	@Override
	public int getGlobalRestriction(ICardConnection connection) throws CardApplicationException {
		return createGlobalRestriction(connection);
	}

	@Override
	public int getQSigRestriction(ICardConnection connection) throws CardApplicationException {
		return createQSigRestriction(connection);
	}

	@Override
	public String getId() {
		return getConfiguration() == null ? null : getConfiguration().attributeValue("id", null); //$NON-NLS-1$
	}

	@Override
	public String getIssuer() {
		return getConfiguration() == null ? null : getConfiguration().attributeValue("issuer", null); //$NON-NLS-1$
	}

	@Override
	public String getLabel() {
		String label = getConfiguration() == null ? null : getConfiguration().attributeValue("label", null); //$NON-NLS-1$
		// Falls back to the id.
		return label != null ? label : getId();
	}

	@Override
	public String getName() {
		return getLabel();
	}

	public IMessageBundle getMessageBundle() {
		// The card info's bundle wins, then the configured "messages" name, then the bundle of
		// this class.
		if (cardInfo != null && cardInfo.getMessageBundle() != null) {
			return cardInfo.getMessageBundle();
		}
		String name = getConfiguration() == null ? null : getConfiguration().attributeValue("messages", null); //$NON-NLS-1$
		return name != null ? MessageTools.getMessageBundle(name) : MessageTools.getMessageBundle(getClass());
	}

	protected synchronized CardResponseHandler getResponseHandler() {
		if (responseHandler == null) {
			responseHandler = createResponseHandler();
		}
		return responseHandler;
	}

	/**
	 * Upper-case hex without separators, e.g. 3B 8F gives "3B8F", as the accept patterns expect.
	 */
	private static String hex(byte[] bytes) {
		if (bytes == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			sb.append(String.format("%02X", b & 0xff)); //$NON-NLS-1$
		}
		return sb.toString();
	}

	/**
	 * Builds the card info from the configuration.
	 */
	protected void initializeCardInfo(ICardConnection connection, CiCardInfo info) throws ConfigurationException {
		// The bundle is set before building, so the builder can use it.
		info.setMessageBundle(getMessageBundle());
		if (getConfiguration() != null) {
			new CiCardInfoConfigurationBuilder(getConfiguration()).process(info);
		}
	}

	/**
	 * Properties that are read from the card itself, not from the card info.
	 */
	protected boolean isCardProperty(String name) {
		// These can be checked before any card info exists.
		return "atr".equals(name) || "historicalBytes".equals(name) || "terminal".equals(name); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	/**
	 * The card holds several signature keys (multi signature card).
	 */
	public boolean isMulticard() {
		return false;
	}

	@SuppressWarnings("unchecked")
	protected Class<? extends CardStatusCodeException> loadExceptionClass(String className) {
		if (className == null) {
			return null;
		}
		try {
			return (Class<? extends CardStatusCodeException>) Class.forName(className, true,
					getClass().getClassLoader()).asSubclass(CardStatusCodeException.class);
		} catch (ClassNotFoundException | ClassCastException e) {
			// A class that cannot be loaded still raises the generic status exception.
			return CardStatusCodeException.class;
		}
	}

	protected ICardApplicationInfo lookupCardApplicationInfo(Class<?> type) {
		if (cardInfo == null) {
			return null;
		}
		// An exact type match wins. Otherwise the first assignable one does, so declaration order
		// decides among subtypes.
		for (ICardApplicationInfo info : cardInfo.getCardApplicationInfos()) {
			if (info.getCardApplicationType() == type) {
				return info;
			}
		}
		for (ICardApplicationInfo info : cardInfo.getCardApplicationInfos()) {
			if (type.isAssignableFrom(info.getCardApplicationType())) {
				return info;
			}
		}
		return null;
	}

	/**
	 * Replaces the bindings of an application info.
	 */
	protected void setBindings(CardApplicationInfo<?> info, List<CardApplicationBinding> bindings) {
		if (info != null) {
			info.setBindings(bindings);
		}
	}

	protected void setConfiguration(IElement configuration) {
		this.configuration = configuration;
	}

	protected void setFactory(CiCardProductFactory factory) {
		this.factory = factory;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "[" + getId() + "]"; //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Adapts an application info to the card: sets the restriction of signature applications.
	 */
	protected void updateCardApplicationInfo(ICardConnection connection, CardApplicationInfo cardApplicationInfo)
			throws CardApplicationException {
		// A restriction given in the card info is kept.
		if (cardApplicationInfo.getRestrictionCount() != null) {
			return;
		}
		if (IQSignApplication.class.isAssignableFrom(cardApplicationInfo.getCardApplicationType())) {
			cardApplicationInfo.setRestrictionCount(createQSigRestriction(connection));
		} else {
			cardApplicationInfo.setRestrictionCount(createGlobalRestriction(connection));
		}
	}
}
