/*
 * Exposes the smart cards in the system's card terminals as PKCS#11-style tokens: each terminal
 * becomes a slot, and each card's certificates become certificate, private-key and public-key
 * objects. basicInitialize obtains the card system, and createSlots links each terminal to its
 * slot in both directions and registers a card-event listener that marks slots as changed. Slot
 * info is cached on the terminal, while token info and the object list are cached on the card, all
 * stored as attributes. Every card access opens a connection, asks the card product for a typed
 * card application and closes the connection in a finally block. The configuration sets the
 * connect timeout, the login requirement, the SPE handling and the certificate filters, which
 * shape the token flags, authentication and the set of exposed objects.
 */
package de.obvara.cryptoki.device.smartcard;

import de.obvara.asn1.model.ASN1Tools;
import de.obvara.cryptoki.api.CryptokiException;
import de.obvara.cryptoki.api.IObject;
import de.obvara.cryptoki.api.IOperation;
import de.obvara.cryptoki.api.IOperationDecrypt;
import de.obvara.cryptoki.api.IOperationDigest;
import de.obvara.cryptoki.api.IOperationFind;
import de.obvara.cryptoki.api.IOperationLogin;
import de.obvara.cryptoki.api.IOperationSign;
import de.obvara.cryptoki.api.ISession;
import de.obvara.cryptoki.api.ISlot;
import de.obvara.cryptoki.common.CommonCryptoki;
import de.obvara.cryptoki.common.CommonSession;
import de.obvara.cryptoki.object.CertificateObject;
import de.obvara.cryptoki.object.PrivateKeyObject;
import de.obvara.cryptoki.object.PublicKeyObject;
import de.obvara.cryptoki.operation.OperationDigest;
import de.obvara.cryptoki.type.Date;
import de.obvara.cryptoki.type.InitializeArgs;
import de.obvara.cryptoki.type.MechanismInfo;
import de.obvara.cryptoki.type.SessionInfo;
import de.obvara.cryptoki.type.SlotInfo;
import de.obvara.cryptoki.type.TokenInfo;
import de.obvara.cryptoki.type.Version;
import de.obvara.nativec.api.IValueHolder;
import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509AttributeCertificate;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.filter.IX509CertificateFilter;
import de.obvara.security.certificate.filter.IX509CertificateSelector;
import de.obvara.security.certificate.filter.standard.X509CertificateSelectorSerializer;
import de.obvara.security.smartcard.app.common.IAuthenticateApplication;
import de.obvara.security.smartcard.app.common.ICardStateApplication;
import de.obvara.security.smartcard.app.common.IExtractCertificateApplication;
import de.obvara.security.smartcard.card.CardEvent;
import de.obvara.security.smartcard.card.CardException;
import de.obvara.security.smartcard.card.CardSystem;
import de.obvara.security.smartcard.card.CardTools;
import de.obvara.security.smartcard.card.CardUnavailable;
import de.obvara.security.smartcard.card.ICard;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.card.ICardSystem;
import de.obvara.security.smartcard.card.ICardTerminal;
import de.obvara.security.smartcard.cardterminal.CardTerminalState;
import de.obvara.security.smartcard.cardterminal.CardTerminalTools;
import de.obvara.security.smartcard.cardterminal.ICardTerminalStateApplication;
import de.obvara.security.smartcard.model.CardProductTools;
import de.obvara.security.smartcard.model.ICardApplication;
import de.obvara.security.smartcard.model.ICardCertificate;
import de.obvara.security.smartcard.model.ICardHolderCertificate;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationCardReset;
import de.obvara.security.smartcard.model.app.CardApplicationCardUnavailable;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.model.app.CardAuthenticationCanceledException;
import de.obvara.security.smartcard.model.app.CardAuthenticationException;
import de.obvara.security.smartcard.model.app.CardAuthenticationTimeout;
import de.obvara.tools.attribute.Attribute;
import de.obvara.tools.authenticate.ConstantPasswordProvider;
import de.obvara.tools.authenticate.IPasswordProvider;
import de.obvara.tools.authenticate.PasswordProvider;
import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.concurrent.ThreadTools;
import de.obvara.tools.digest.DigestTools;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.io.IOException;
import java.security.interfaces.ECPublicKey;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.util.Arrays;

/**
 * Implements the basic* hooks of CommonCryptoki. Each hook returns 0 on its success path and
 * another numeric result code otherwise, while some error cases are raised as CryptokiException
 * instead.
 */
public class SmartcardCryptoki extends CommonCryptoki {
	private static final ILogger Log = PACKAGE.Log;

	/**
	 * These keys store per-object state as attributes of operations, slots, terminals and cards
	 * rather than as fields here. Most are read and written only through the static helpers below;
	 * ATTR_OBJECTS is used directly by createTokenObjects.
	 */
	private static final Attribute ATTR_CARDAPPLICATION = new Attribute(
			"cardApplication");

	private static final Attribute ATTR_OBJECTS = new Attribute("objects");

	private static final Attribute ATTR_SLOT = new Attribute("slot");

	private static final Attribute ATTR_SLOTINFO = new Attribute("slotInfo");

	private static final Attribute ATTR_TERMINAL = new Attribute("terminal");

	private static final Attribute ATTR_TOKENINFO = new Attribute("tokenInfo");

	/**
	 * Only the presence of this attribute matters, not its value. It is set when token info cannot
	 * be read, and onCardEvent then ignores events for that card while it stays valid.
	 */
	private static final Attribute ATTR_UNSUPPORTED_CARD = new Attribute(
			"unsupportedCard");

	/**
	 * The configuration property providing the connect timeout in milliseconds.
	 * The default is 10000.
	 *
	 */
	public static final String CONFIG_CONNECTTIMEOUT = "connectTimeout";

	/**
	 * The configuration property indicating if login for the card holder
	 * password is required. The default is <code>true</code>.
	 *
	 */
	public static final String CONFIG_LOGINREQUIRED = "loginRequired";

	/**
	 * The configuration property indicating if authentication is performed via a
	 * secure path (internal or external SPE of a card terminal). The default is
	 * <code>false</code>.
	 *
	 */
	public static final String CONFIG_PROTECTEDAUTHENTICATIONPATH = "protectedAuthenticationPath";

	/**
	 * supportSPE has been replaced by disableSPE. For backward compatibility we
	 * still keep the configuration property and interpret the value correctly
	 */
	public static final String CONFIG_SUPPORTSPE = "supportSPE";

	/**
	 * The configuration property indicating if a secure path (internal or
	 * external SPE of a card terminal) is disabled for a card application when
	 * authenticating without an explicit card holder password. The default is
	 * <code>false</code>.
	 *
	 */
	public static final String CONFIG_DISABLESPE = "disableSPE";

	/**
	 * The configuration property providing a certificate selector expression.
	 * Only certificates accepted by the selector are visible to the PKCS#11 API.
	 * The default is <code>null</code>.
	 *
	 */
	public static final String CONFIG_INCLUDE_CERTIFICATES = "includeCertificates";

	/**
	 * The configuration property providing a certificate selector expression.
	 * Certificates accepted by the selector are not visible to the PKCS#11 API.
	 * The default is <code>null</code>.
	 *
	 */
	public static final String CONFIG_EXCLUDE_CERTIFICATES = "excludeCertificates";

	/**
	 * The oid of the X.509 subject key identifier extension.
	 *
	 */
	public static final String OID_KEYIDENTIFIER = "2.5.29.14";

	/**
	 * Used only by basicGetTokenInfo. With a limit of 3 and a delay of 50, a missing or
	 * unavailable card is checked four times, with three sleeps of about 50 ms each, before the
	 * loop gives up.
	 */
	private static final long RETRY_DELAY = 50;

	private static final int RETRY_LIMIT = 3;

	/**
	 * Lets an operation carry the card application across calls. The result is null if
	 * setCardApplication was never called for that operation.
	 */
	protected static ICardApplication getCardApplication(IOperation op) {
		return (ICardApplication) op.getAttribute(ATTR_CARDAPPLICATION);
	}

	/**
	 * Together with setSlot, this forms the two-way link between a slot and its terminal that
	 * createSlots establishes.
	 */
	protected static ICardTerminal getCardTerminal(ISlot slot) {
		return (ICardTerminal) slot.getAttribute(ATTR_TERMINAL);
	}

	protected static ISlot getSlot(ICardTerminal cardTerminal) {
		return (ISlot) cardTerminal.getAttribute(ATTR_SLOT);
	}

	protected static SlotInfo getSlotInfo(ICardTerminal cardTerminal) {
		return (SlotInfo) cardTerminal.getAttribute(ATTR_SLOTINFO);
	}

	protected static TokenInfo getTokenInfo(ICard card) {
		return (TokenInfo) card.getAttribute(ATTR_TOKENINFO);
	}

	/**
	 * Tests for the marker set by markUnsupportedCard, which basicGetTokenInfo sets on its failure
	 * paths.
	 */
	protected static boolean isUnsupportedCard(ICard card) {
		return card.getAttribute(ATTR_UNSUPPORTED_CARD) != null;
	}

	protected static void markUnsupportedCard(ICard card) {
		card.setAttribute(ATTR_UNSUPPORTED_CARD, Boolean.TRUE);
	}

	protected static void setCardApplication(IOperation op,
			ICardApplication cardApplication) {
		op.setAttribute(ATTR_CARDAPPLICATION, cardApplication);
	}

	protected static void setCardTerminal(ISlot slot, ICardTerminal card) {
		slot.setAttribute(ATTR_TERMINAL, card);
	}

	protected static void setSlot(ICardTerminal cardTerminal, ISlot slot) {
		cardTerminal.setAttribute(ATTR_SLOT, slot);
	}

	protected static void setSlotInfo(ICardTerminal cardTerminal,
			SlotInfo slotInfo) {
		cardTerminal.setAttribute(ATTR_SLOTINFO, slotInfo);
	}

	protected static void setTokenInfo(ICard card, TokenInfo tokenInfo) {
		card.setAttribute(ATTR_TOKENINFO, tokenInfo);
	}

	/**
	 * Runs one authentication on a card application. It temporarily replaces the application's
	 * password provider and SPE settings, then restores all three, so the application is left as
	 * it was found whether the call succeeds or fails.
	 */
	protected void authenticate(ISession session,
			ICardApplication cardApplication, char[] pin)
			throws CryptokiException {
		// The previous values are captured before any change, because the finally block restores
		// exactly these three.
		IPasswordProvider oldProv = cardApplication.getPasswordProvider();
		boolean oldSPE = cardApplication.isEnforceSPE();
		boolean oldDisableSPE = cardApplication.isDisableSPE();
		try {
			// SPE is never enforced during this call, whichever branch is taken below.
			cardApplication.setEnforceSPE(false);
			// Without a PIN, the global password provider is used, and the configured disableSPE
			// decides whether the terminal's secure path may collect the PIN.
			if (pin == null) {
				cardApplication.setDisableSPE(isDisableSPE());
				cardApplication.setPasswordProvider(PasswordProvider.get());
			} else {
				// With an explicit PIN, the secure path is disabled, so the constant provider's
				// PIN is used instead of a terminal keypad.
				IPasswordProvider pwp = new ConstantPasswordProvider(pin);
				cardApplication.setDisableSPE(true);
				cardApplication.setPasswordProvider(pwp);
			}
			cardApplication.authenticate();
		} catch (CardAuthenticationCanceledException e) {
			throw new CryptokiException(80);
		} catch (CardAuthenticationTimeout e) {
			throw new CryptokiException(80);
		} catch (CardAuthenticationException e) {
			throw new CryptokiException(160);
		} catch (CardApplicationException e) {
			throw new CryptokiException("card exception (" + e.getMessage()
					+ ")", 48, e);
		} finally {
			// The restore runs on every exit, including after the exceptions thrown above.
			cardApplication.setEnforceSPE(oldSPE);
			cardApplication.setDisableSPE(oldDisableSPE);
			cardApplication.setPasswordProvider(oldProv);
		}
	}

	/**
	 * Authenticates against the card in the session's slot. It skips the call entirely when no PIN
	 * is given and login is not required.
	 */
	protected void authenticateGlobal(ISession session, char[] pin)
			throws CryptokiException {
		// without a pin and without required login there is nothing to do
		if (pin == null && !isLoginRequired()) {
			return;
		}

		IAuthenticateApplication authenticateApplication = null;
		try {
			// This opens a transacted connection that the finally block below must close.
			authenticateApplication = connect(session,
					IAuthenticateApplication.class);
			Collection<ICardHolderCertificate> list = authenticateApplication
					.getSupportedCardHolderCertificates();
			// A card without any supported card holder certificate cannot be authenticated, so the
			// call fails with result 48.
			if (list.size() == 0) {
				throw new CryptokiException("no certificate found", 48);
			}
			// The first certificate returned by the collection's iterator is the one used for
			// authentication.
			authenticateApplication.setCardHolderCertificate(list.iterator()
					.next());
			authenticate(session, authenticateApplication, pin);
		} finally {
			if (authenticateApplication != null) {
				// Errors while closing are swallowed, so they never hide the outcome or the
				// exception of the authentication itself.
				try {
					authenticateApplication.getCardConnection().close(0);
				} catch (CardException e) {
					// ignore
				}
			}
		}
	}

	/**
	 * A mechanism is known when it appears in createMechanismTypes. For example, type 6 gets flags
	 * 2560 and result 0, while any unlisted type returns 112 and leaves info untouched.
	 */
	@Override
	protected int basicGetMechanismInfo(ISlot slot, int type,
			MechanismInfo info) throws CryptokiException {
		int[] types = createMechanismTypes(slot);
		if (Arrays.contains(types, type)) {
			// decrypt and sign
			info.setFlags(2560);
			return 0;
		} else {
			return 112;
		}
	}

	/**
	 * Fills session info only while the slot's card is present and valid. Otherwise it returns
	 * 176, in line with the specification excerpt below.
	 */
	@Override
	protected int basicGetSessionInfo(ISession session, SessionInfo info) {
		ISlot slot = session.getSlot();
		if (slot == null) {
			return 176;
		}
		ICardTerminal cardTerminal = getCardTerminal(slot);
		// Every slot produced by createSlots has a terminal attached, so a missing one breaks that
		// invariant and is raised rather than returned as a code.
		if (cardTerminal == null) {
			throw new IllegalStateException("terminal can't be null");
		}
		// from the specification: CKR_SESSION_HANDLE_INVALID: the session's
		// handle is invalid. This may happen if the session's token has been
		// removed since the session was opened.
		ICard card = cardTerminal.getCard();
		if (card == null || card.getState().isInvalid()) {
			return 176;
		}
		info.setError(session.getError());
		info.setFlags(session.getFlags());
		info.setSlotID(slot.getId());
		info.setState(session.getState());
		return 0;
	}

	/**
	 * Reads slot info once per terminal through the terminal's own state application and caches it
	 * on the terminal. The token-present flag is recomputed on every call, because a card may come
	 * and go after caching.
	 */
	@Override
	protected int basicGetSlotInfo(ISlot slot, SlotInfo info) {
		ICardTerminal cardTerminal = getCardTerminal(slot);
		if (cardTerminal == null) {
			throw new IllegalStateException("terminal can't be null");
		}
		SlotInfo slotInfo = getSlotInfo(cardTerminal);
		ICard card = cardTerminal.getCard();
		if (slotInfo == null) {
			slotInfo = new SlotInfo();
			ICardConnection connection = null;
			ICardTerminalStateApplication cardTerminalStateApplication;
			try {
				// Without a valid card, the terminal is reached through a direct connection;
				// otherwise a shared connection to the card is used, with a fixed 10000 ms
				// timeout.
				if (card == null || card.getState().isInvalid()) {
					connection = cardTerminal.connectDirect();
				} else {
					connection = CardTools.connectShared(card, 10000);
				}
				cardTerminalStateApplication = (ICardTerminalStateApplication) CardTerminalTools
						.getCardTerminalProduct(connection)
						.createCardApplication(connection,
								ICardTerminalStateApplication.class);
				CardTerminalState cardTerminalState = cardTerminalStateApplication
						.getCardTerminalState();
				slotInfo.setSlotDescription(cardTerminal.getName());
				slotInfo.setManufacturerId(cardTerminalState.getVendor());
				slotInfo.setHardwareVersion(Version.createVersion(cardTerminalState
						.getHardwareVersion()));
				slotInfo.setFirmwareVersion(Version.createVersion(cardTerminalState
						.getFirmwareVersion()));
				// The slot info is cached only after vendor and versions were read successfully.
				setSlotInfo(cardTerminal, slotInfo);
			} catch (CardApplicationCardReset e) {
				// defaults are not cached, so a later call retries
				slotInfo.setSlotDescription(cardTerminal.getName());
				slotInfo.setManufacturerId("<unknown>");
				Version version = Version.createVersion(1, 0);
				slotInfo.setHardwareVersion(version);
				slotInfo.setFirmwareVersion(version);
			} catch (CardApplicationCardUnavailable e) {
				// defaults are not cached, so a later call retries
				slotInfo.setSlotDescription(cardTerminal.getName());
				slotInfo.setManufacturerId("<unknown>");
				Version version = Version.createVersion(1, 0);
				slotInfo.setHardwareVersion(version);
				slotInfo.setFirmwareVersion(version);
			} catch (Exception e) {
				// Unlike the two cases above, any other failure caches the defaults, so this
				// terminal's description is not queried again.
				slotInfo.setSlotDescription(cardTerminal.getName());
				slotInfo.setManufacturerId("<unknown>");
				Version version = Version.createVersion(1, 0);
				slotInfo.setHardwareVersion(version);
				slotInfo.setFirmwareVersion(version);
				setSlotInfo(cardTerminal, slotInfo);
			} finally {
				// The connection is closed on every path, including when it was never opened.
				if (connection != null) {
					try {
						connection.close(0);
					} catch (CardException ignored) {
						// ignore
					}
				}
			}
		}
		info.setFirmwareVersion(slotInfo.getFirmwareVersion());
		info.setFlags(slotInfo.getFlags());
		info.setHardwareVersion(slotInfo.getHardwareVersion());
		info.setManufacturerId(slotInfo.getManufacturerId());
		info.setSlotDescription(slotInfo.getSlotDescription());
		// CKF_REMOVABLE_DEVICE | CKF_HW_SLOT
		int flags = 6;
		// The base flags are 6 (removable device and hardware slot), so a present, valid card
		// turns them into 7.
		if (card != null && !card.getState().isInvalid()) {
			// CKF_TOKEN_PRESENT: CK_TRUE if and only if a token is present in
			// the slot
			flags = flags | 1;
		}
		info.setFlags(flags);
		return 0;
	}

	/**
	 * Builds token info once per card and caches it on the card, retrying briefly when the card is
	 * missing or not yet available. Then it copies the cached values into the caller's info.
	 */
	@Override
	protected int basicGetTokenInfo(ISlot slot, TokenInfo info) {
		ICardTerminal cardTerminal = getCardTerminal(slot);
		if (cardTerminal == null) {
			throw new IllegalStateException("terminal can't be null");
		}
		int retries = 0;
		while (true) {
			ICard card = cardTerminal.getCard();
			// from the specification: CKR_TOKEN_NOT_PRESENT: the token was not
			// present in its slot at the time that the function was invoked.
			if (card == null || card.getState().isInvalid()) {
				// Trace: the first three misses sleep and retry, with retries going 1, 2, 3. The
				// fourth miss returns 224.
				if (retries < RETRY_LIMIT) {
					ThreadTools.sleep(RETRY_DELAY);
					retries++;
					continue;
				}
				return 224;
			}

			TokenInfo tokenInfo = getTokenInfo(card);
			// The new info object is attached to the card before its fields are filled. The
			// CardUnavailable retry path detaches it again, so the next pass starts over.
			if (tokenInfo == null) {
				tokenInfo = new TokenInfo();
				setTokenInfo(card, tokenInfo);

				ICardConnection cardConnection;
				ICardStateApplication cardStateApplication;
				try {
					// A transacted connection with a fixed 10000 ms timeout, independent of the
					// configured connectTimeout.
					cardConnection = CardTools.connectTransacted(card, 10000);
				} catch (Exception e) {
					// Only CardUnavailable is retried. Any other connect failure, or a
					// CardUnavailable after three retries, marks the card unsupported and returns
					// 48.
					if (e instanceof CardUnavailable && retries < RETRY_LIMIT) {
						setTokenInfo(card, null);
						ThreadTools.sleep(RETRY_DELAY);
						retries++;
						continue;
					}
					markUnsupportedCard(card);
					return 48;
				}
				try {
					// The card product decides which state application fits this card; label,
					// model, serial number and versions all come from that application.
					ICardProduct cardProduct = CardProductTools
							.getCardProduct(cardConnection);
					cardStateApplication = (ICardStateApplication) cardProduct
							.createCardApplication(cardConnection,
									ICardStateApplication.class);
					tokenInfo.setLabel(cardStateApplication.getLabel());
					tokenInfo.setManufacturerId(cardProduct.getIssuer());
					tokenInfo.setModel(cardStateApplication.getName());
					tokenInfo
							.setSerialNumber(cardStateApplication
									.getSerialNumber());
					tokenInfo.setFirmwareVersion(Version
							.createVersion(cardStateApplication
									.getFirmwareVersion()));
					tokenInfo.setHardwareVersion(Version
							.createVersion(cardStateApplication
									.getHardwareVersion()));
				} catch (Exception e) {
					// A card whose product or state application cannot be read is marked
					// unsupported, which also mutes its card events in onCardEvent.
					markUnsupportedCard(card);
					return 225;
				} finally {
					if (cardConnection != null) {
						try {
							cardConnection.close(0);
						} catch (CardException ignored) {
							// ignore
						}
					}
				}

				// Worked flags: write protected (2), PIN initialized (8) and token initialized
				// (0x400) give 0x40A. With login required, adding 4 gives 0x40E, and with a
				// protected path as well, adding 0x100 gives 0x50E.
				int flags = 0;
				// CKF_WRITE_PROTECTED
				flags = flags | 2;

				if (isLoginRequired()) {
					// CKF_LOGIN_REQUIRED
					flags = flags | 4;
				}

				// CKF_USER_PIN_INITIALIZED
				flags = flags | 8;
				// CKF_TOKEN_INITIALIZED
				flags = flags | 0x400;

				if (isProtectedAuthenticationPath()) {
					// CKF_PROTECTED_AUTHENTICATION_PATH
					flags = flags | 0x100;
				}
				tokenInfo.setFlags(flags);
				// The PIN length range reported to callers is 2 to 12, fixed for every card.
				tokenInfo.setMaxPinLen(12);
				tokenInfo.setMinPinLen(2);

				// we do not provide any information for the following
				tokenInfo.setMaxSessionCount(-1);
				tokenInfo.setSessionCount(-1);
				tokenInfo.setMaxRWSessionCount(-1);
				tokenInfo.setRWSessionCount(-1);
				tokenInfo.setFreePrivateMemory(-1);
				tokenInfo.setFreePublicMemory(-1);
				tokenInfo.setTotalPrivateMemory(-1);
				tokenInfo.setTotalPublicMemory(-1);
			}
			// The UTC time is copied as well, although nothing in this method sets it.
			info.setFirmwareVersion(tokenInfo.getFirmwareVersion());
			info.setFlags(tokenInfo.getFlags());
			info.setFreePrivateMemory(tokenInfo.getFreePrivateMemory());
			info.setFreePublicMemory(tokenInfo.getFreePublicMemory());
			info.setHardwareVersion(tokenInfo.getHardwareVersion());
			info.setLabel(tokenInfo.getLabel());
			info.setManufacturerId(tokenInfo.getManufacturerId());
			info.setMaxPinLen(tokenInfo.getMaxPinLen());
			info.setMaxRWSessionCount(tokenInfo.getMaxRWSessionCount());
			info.setMaxSessionCount(tokenInfo.getMaxSessionCount());
			info.setMinPinLen(tokenInfo.getMinPinLen());
			info.setModel(tokenInfo.getModel());
			info.setRWSessionCount(tokenInfo.getRWSessionCount());
			info.setSerialNumber(tokenInfo.getSerialNumber());
			info.setSessionCount(tokenInfo.getSessionCount());
			info.setTotalPrivateMemory(tokenInfo.getTotalPrivateMemory());
			info.setTotalPublicMemory(tokenInfo.getTotalPublicMemory());
			info.setUtcTime(tokenInfo.getUtcTime());
			return 0;
		}
	}

	/**
	 * Validates optional initialization arguments before acquiring the card system. A null
	 * argument is accepted, and cardSystem is assigned only when every check passes.
	 */
	@Override
	protected int basicInitialize(InitializeArgs initArgs)
			throws CryptokiException {
		if (initArgs != null) {
			// A non-zero reserved field is rejected with 7, before any flag is examined.
			if (initArgs.getReserved() != 0) {
				return 7;
			}
			if (initArgs.isFlagLibraryCantCreateOsThreads()) {
				return 9;
			}
			// Multi-threaded use combined with application-defined locking is refused with 10;
			// multi-threaded use alone is accepted.
			if (initArgs.isMultiThreaded()) {
				if (initArgs.isApplicationDefinedLocking()) {
					return 10;
				}
			}
		}
		// createSlots dereferences cardSystem, so it needs this call to have succeeded first.
		cardSystem = CardSystem.get();
		return 0;
	}

	/**
	 * In non-blocking mode, this returns a changed slot if there is one and 8 otherwise. In
	 * blocking mode, it stores whatever waitChangedSlot returns and always reports 0.
	 */
	@Override
	protected int basicWaitForSlotEvent(int flags,
			IValueHolder<ISlot> slotHolder, Object pRserved)
			throws CryptokiException {
		// CKF_DONT_BLOCK
		if ((flags & 1) != 0) {
			ISlot slot = detectChangedSlot();
			if (slot != null) {
				slotHolder.set(slot);
				return 0;
			}
			return 8;
		}
		slotHolder.set(waitChangedSlot());
		return 0;
	}

	@Override
	public void configure(IElement configuration)
			throws ConfigurationException {
		// Each lookup passes the current value as its default, so keys missing from the
		// configuration keep the settings already in place.
		super.configure(configuration);
		setConnectTimeout(ElementTools.getInt(configuration,
				CONFIG_CONNECTTIMEOUT, getConnectTimeout()));
		setLoginRequired(ElementTools.getBool(configuration,
				CONFIG_LOGINREQUIRED, isLoginRequired()));
		// Of the two SPE settings that follow, the second wins. For example, supportSPE=false
		// first sets disableSPE to true; if disableSPE is also present, its value replaces that
		// result, and if it is absent, true is kept.
		setProtectedAuthenticationPath(ElementTools.getBool(configuration,
				CONFIG_PROTECTEDAUTHENTICATIONPATH,
				isProtectedAuthenticationPath()));
		// old behaviour
		setDisableSPE(!ElementTools.getBool(configuration, CONFIG_SUPPORTSPE,
				!isDisableSPE()));
		// new override
		setDisableSPE(ElementTools.getBool(configuration, CONFIG_DISABLESPE,
				isDisableSPE()));
		// An empty or unparsable expression yields a null selector, which disables that filter in
		// prepareCertificates.
		setIncludeCertificates(parseCertificateSelector(ElementTools.getString(
				configuration, CONFIG_INCLUDE_CERTIFICATES, null)));
		setExcludeCertificates(parseCertificateSelector(ElementTools.getString(
				configuration, CONFIG_EXCLUDE_CERTIFICATES, null)));
	}

	/**
	 * Get a connection to the token and construct an application instance using
	 * it.
	 *
	 * @param <T>
	 *            The card application type
	 * @param session
	 *            The session whose token is connected
	 * @param clazz
	 *            The requested card application type
	 * @return The card application on a transacted connection
	 * @throws CryptokiException
	 *             if connecting or creating the application fails
	 */
	protected <T extends ICardApplication> T connect(ISession session,
			Class<T> clazz) throws CryptokiException {
		// Opens a transacted connection with the configured timeout and returns the requested
		// application built on it. The caller owns that connection and must close it through
		// getCardConnection, as authenticateGlobal and createTokenObjects do. On any failure, the
		// connection is closed here and the error is wrapped with result 48.
		ICard card = getCardTerminal(session.getSlot()).getCard();
		ICardConnection cardConnection = null;
		ICardApplication cardApplication;
		try {
			cardConnection = CardTools.connectTransacted(card,
					getConnectTimeout());
			ICardProduct cardProduct = CardProductTools
					.getCardProduct(cardConnection);
			cardApplication = cardProduct.createCardApplication(
					cardConnection, clazz);
			// The cast to T is unchecked; it relies on the card product returning an instance of
			// the requested class.
			return (T) cardApplication;
		} catch (Exception e) {
			if (cardConnection != null) {
				try {
					cardConnection.close(0);
				} catch (CardException ignored) {
					// ignore
				}
			}
			throw new CryptokiException("unexpected exception ("
					+ e.getMessage() + ")", 48, e);
		}
	}

	/**
	 * Builds the label from the certificate's subject label. Public-key certificates get " - " and
	 * their usage label appended, so two certificates with the same subject but different usages
	 * receive distinct labels.
	 */
	protected String createLabel(IX509Certificate certificate) {
		StringBuilder sb = new StringBuilder();
		String label = CertificateTools.getSubjectLabel(certificate);
		sb.append(label);
		if (certificate instanceof IX509PublicKeyCertificate) {
			sb.append(" - ");
			sb.append(((IX509PublicKeyCertificate) certificate)
					.getCertificateUsage().getLabel());
		}
		return sb.toString();
	}

	@Override
	protected int[] createMechanismTypes(ISlot slot) throws CryptokiException {
		// CKM_RSA_PKCS, CKM_SHA1_RSA_PKCS
		int[] list = { 1, 6 };
		// The same two mechanism types are returned for every slot, whatever card is present.
		return list;
	}

	@Override
	public IOperationDecrypt createOperationDecrypt(ISession session)
			throws CryptokiException {
		// Each factory casts the session to CommonSession, so any other ISession implementation
		// fails with a ClassCastException.
		return new SmartcardOperationDecrypt((CommonSession) session);
	}

	@Override
	public IOperationDigest createOperationDigest(ISession session)
			throws CryptokiException {
		return new OperationDigest((CommonSession) session);
	}

	@Override
	public IOperationFind createOperationFind(ISession session)
			throws CryptokiException {
		return new SmartcardOperationFind((CommonSession) session);
	}

	@Override
	public IOperationLogin createOperationLogin(ISession session)
			throws CryptokiException {
		return new SmartcardOperationLogin((CommonSession) session);
	}

	@Override
	public IOperationSign createOperationSign(ISession session)
			throws CryptokiException {
		return new SmartcardOperationSign((CommonSession) session);
	}

	/**
	 * Returns one slot per terminal, in the order reported by the card system. It reuses the slot
	 * already linked to a terminal, so repeated calls return the same slot objects.
	 */
	@Override
	protected ISlot[] createSlots() {
		ICardTerminal[] terminals = cardSystem.getCardTerminals();
		ISlot[] slots = new ISlot[terminals.length];
		for (int i = 0; i < terminals.length; i++) {
			ISlot slot = getSlot(terminals[i]);
			if (slot == null) {
				slot = createSlot();
				setSlot(terminals[i], slot);
				setCardTerminal(slot, terminals[i]);
				// The listener is added only when a slot is first created, so repeated calls do
				// not register it twice on the same terminal.
				terminals[i].addNotificationListener(CardEvent.ID,
						listenCardEvent);
			}
			slots[i] = slot;
		}
		return slots;
	}

	protected List<IObject> createTokenObjects(ISession session)
			throws CryptokiException {
		// The object list is cached on the card only after extraction has completed. A failure
		// during extraction therefore leaves nothing cached, and a later call retries.
		ICard card = getCard(session);
		// The cached list itself is returned, not a copy, so every caller shares the same
		// instance.
		List<IObject> v = (List<IObject>) card.getAttribute(ATTR_OBJECTS);
		if (v != null) {
			return v;
		}
		v = new ArrayList<IObject>();

		IExtractCertificateApplication extractCertificateApplication = null;
		try {
			extractCertificateApplication = connect(session,
					IExtractCertificateApplication.class);
			List<ICardCertificate> list = extractCertificateApplication
					.getCertificates();
			// Filtering happens before objects are derived, so excluded certificates produce no
			// objects at all.
			prepareCertificates(list);
			for (ICardCertificate certificate : list) {
				// Card holder certificates yield three objects (certificate, private key and
				// public key), and other public-key certificates yield two. For example, one card
				// holder certificate plus one other certificate gives five objects, in that order.
				if (certificate instanceof ICardHolderCertificate) {
					v.add(deriveCertificateObject(certificate, true));
					v.add(derivePrivateKeyObject((ICardHolderCertificate) certificate));
					v.add(derivePublicKeyObject((ICardHolderCertificate) certificate));
				} else if (certificate instanceof IX509PublicKeyCertificate) {
					v.add(deriveCertificateObject(certificate, false));
					v.add(derivePublicKeyObject((IX509PublicKeyCertificate) certificate));
				} else if (certificate instanceof IX509AttributeCertificate) {
					// attribute certificates are not exposed
				}
			}
			// The list is cached only when every derive call succeeded, because any
			// CryptokiException skips this line.
			card.setAttribute(ATTR_OBJECTS, v);
		} finally {
			if (extractCertificateApplication != null) {
				try {
					// Closes the connection that connect handed over, even when extraction or
					// derivation failed.
					extractCertificateApplication.getCardConnection().close(0);
				} catch (CardException cee) {
					// ignore
				}
			}
		}
		return v;
	}

	/**
	 * Describes a certificate as a token certificate object. Any failure while encoding it or
	 * deriving its identifiers becomes result 48.
	 */
	protected CertificateObject deriveCertificateObject(
			IX509Certificate certificate, boolean write)
			throws CryptokiException {
		CertificateObject certificateObject = new CertificateObject();
		setCertificate(certificateObject, certificate);

		byte[] keyIdentifier = null;
		byte[] serialNumber = null;
		byte[] certificateEncoded = new byte[0];
		try {
			certificateEncoded = certificate.getEncoded();
			// The serial number is stored as the encoded ASN.1 INTEGER, not as raw magnitude
			// bytes.
			ASN1Integer t = new ASN1Integer(certificate.getSerialNumber());
			serialNumber = ASN1Tools.toByteArray(t);
			byte[] keyIdentifierExt = certificate
					.getExtensionValue(OID_KEYIDENTIFIER);
			// Without a subject key identifier extension, the encoded serial number serves as the
			// key identifier. All three derive methods compute it the same way, so the objects
			// derived from one certificate share it.
			if (keyIdentifierExt == null) {
				keyIdentifier = serialNumber;
			} else {
				DEROctetString octetString = (DEROctetString) ASN1Tools
						.create(keyIdentifierExt);
				keyIdentifier = octetString.getOctets();
			}
		} catch (Exception e) {
			throw new CryptokiException(48);
		}

		certificateObject.setValue(certificateEncoded);
		certificateObject.setKeyIdentifier(keyIdentifier);

		// The check value consists of the first three bytes of the SHA-1 digest of the
		// certificate's encoding.
		IDigest checkSum = DigestTools.createDigesterSHA1().digest(
				certificateEncoded);
		byte[] checkValue = new byte[3];
		byte[] checkSumValue = checkSum.getBytes();
		checkValue[0] = checkSumValue[0];
		checkValue[1] = checkSumValue[1];
		checkValue[2] = checkSumValue[2];
		certificateObject.setCheckValue(checkValue);
		certificateObject.setLabel(createLabel(certificate));

		certificateObject.setAttributeTypes(null);

		// Card holder certificates are reported as token user certificates, and every other
		// certificate as other entity.
		if (certificate instanceof ICardHolderCertificate) {
			certificateObject.setCertificateCategory(1); // token user
		} else {
			certificateObject.setCertificateCategory(3); // other entity
		}

		certificateObject.setCertificateType(0); // X.509
		certificateObject.setHashIssuerPublicKey(new byte[0]);
		certificateObject.setHashSubjectPublicKey(new byte[0]);
		certificateObject.setIssuer(certificate.getIssuerX500Principal()
				.getEncoded());
		certificateObject.setModifiable(false);
		certificateObject.setPrivate(false);
		certificateObject.setSerialNumber(serialNumber);
		certificateObject.setSubject(certificate.getSubjectX500Principal()
				.getEncoded());
		certificateObject.setToken(true);
		certificateObject.setTrusted(true);
		certificateObject.setURL(null);

		certificateObject.setEndDate(Date.createDate(certificate.getNotAfter()));
		certificateObject
				.setStartDate(Date.createDate(certificate.getNotBefore()));

		return certificateObject;
	}

	/**
	 * Describes the card-resident private key that belongs to a card holder certificate. Only
	 * public data is filled in: the modulus and exponent come from the certificate's public key,
	 * and no secret material is read.
	 */
	protected PrivateKeyObject derivePrivateKeyObject(
			ICardHolderCertificate certificate) throws CryptokiException {
		PrivateKeyObject privateKeyObject = new PrivateKeyObject();
		setCertificate(privateKeyObject, certificate);

		byte[] keyIdentifier = null;
		byte[] serialNumber = null;
		try {
			ASN1Integer t = new ASN1Integer(certificate.getSerialNumber());
			serialNumber = ASN1Tools.toByteArray(t);
			byte[] keyIdentifierExt = certificate
					.getExtensionValue(OID_KEYIDENTIFIER);
			if (keyIdentifierExt == null) {
				keyIdentifier = serialNumber;
			} else {
				DEROctetString octetString = (DEROctetString) ASN1Tools
						.create(keyIdentifierExt);
				keyIdentifier = octetString.getOctets();
			}
		} catch (Exception e) {
			throw new CryptokiException(48);
		}

		privateKeyObject.setKeyIdentifier(keyIdentifier);
		privateKeyObject.setLabel(createLabel(certificate));

		// For an algorithm other than RSA, EC or ECDSA, neither branch runs, so no key type or
		// mechanisms are set here.
		String algorithm = certificate.getPublicKey().getAlgorithm();
		if ("RSA".equals(algorithm)) { //$NON-NLS-1$
			privateKeyObject.setKeyType(0); // RSA

			// CKM_RSA_PKCS, CKM_SHA1_RSA_PKCS
			int[] mechanismTypes = { 1, 6 };
			privateKeyObject.setAllowedMechanismTypes(mechanismTypes);

			RSAPublicKey rsaPublicKey = (RSAPublicKey) certificate
					.getPublicKey();
			privateKeyObject.setModulus(rsaPublicKey.getModulus());
			privateKeyObject.setPublicExponent(rsaPublicKey
					.getPublicExponent());
		} else if ("ECDSA".equals(algorithm) //$NON-NLS-1$
				|| "EC".equals(algorithm)) { //$NON-NLS-1$
			privateKeyObject.setKeyType(3); // EC
			// CKM_ECDSA, CKM_ECDSA_SHA1
			int[] mechanismTypes = { 4161, 4162 };
			privateKeyObject.setAllowedMechanismTypes(mechanismTypes);
			ECPublicKey ecPublicKey = (ECPublicKey) certificate.getPublicKey();
		}

		// The key is reported as sensitive, never extractable, and requiring authentication for
		// each use.
		privateKeyObject.setAlwaysAuthenticate(true);
		privateKeyObject.setAlwaysSensitive(true);
		// Decrypt and sign permissions follow the certificate's usage, so a signature-only
		// certificate yields a key that cannot decrypt.
		privateKeyObject.setDecrypt(certificate.getCertificateUsage()
				.isEncryption());
		privateKeyObject.setSign(certificate.getCertificateUsage()
				.isSignature());
		privateKeyObject.setSignRecover(false);
		privateKeyObject.setDerive(false);
		privateKeyObject.setExtractable(false);
		privateKeyObject.setKeyGeneratorMechanismType(-1);
		privateKeyObject.setLocal(false);
		privateKeyObject.setNeverExtractable(true);
		privateKeyObject.setSensitive(true);
		privateKeyObject.setUnwrap(false);
		privateKeyObject.setUnwrapTemplate(null);
		privateKeyObject.setWrapWithTrusted(false);

		privateKeyObject.setEndDate(null);
		privateKeyObject.setModifiable(false);
		privateKeyObject.setPrivate(false);
		privateKeyObject.setStartDate(null);
		privateKeyObject.setSubject(certificate.getSubjectX500Principal()
				.getEncoded());
		privateKeyObject.setToken(true);

		return privateKeyObject;
	}

	/**
	 * Describes the public key of a certificate. It mirrors derivePrivateKeyObject, but also
	 * reports the modulus size from the certificate's key bit size.
	 */
	protected PublicKeyObject derivePublicKeyObject(
			IX509PublicKeyCertificate certificate) throws CryptokiException {
		PublicKeyObject publicKeyObject = new PublicKeyObject();
		setCertificate(publicKeyObject, certificate);

		byte[] keyIdentifier = null;
		byte[] serialNumber = null;
		try {
			ASN1Integer t = new ASN1Integer(certificate.getSerialNumber());
			serialNumber = ASN1Tools.toByteArray(t);
			byte[] keyIdentifierExt = certificate
					.getExtensionValue(OID_KEYIDENTIFIER);
			if (keyIdentifierExt == null) {
				keyIdentifier = serialNumber;
			} else {
				DEROctetString octetString = (DEROctetString) ASN1Tools
						.create(keyIdentifierExt);
				keyIdentifier = octetString.getOctets();
			}
		} catch (Exception e) {
			throw new CryptokiException(48);
		}

		publicKeyObject.setLabel(createLabel(certificate));
		publicKeyObject.setKeyIdentifier(keyIdentifier);

		String algorithm = certificate.getPublicKey().getAlgorithm();
		if ("RSA".equals(algorithm)) { //$NON-NLS-1$
			publicKeyObject.setKeyType(0); // RSA

			// CKM_RSA_PKCS, CKM_SHA1_RSA_PKCS
			int[] mechanismTypes = { 1, 6 };
			publicKeyObject.setAllowedMechanismTypes(mechanismTypes);

			RSAPublicKey rsaPublicKey = (RSAPublicKey) certificate
					.getPublicKey();
			publicKeyObject.setModulus(rsaPublicKey.getModulus());
			publicKeyObject.setModulusBits(certificate.getKeyBitSize());
			publicKeyObject.setPublicExponent(rsaPublicKey.getPublicExponent());
		} else if ("ECDSA".equals(algorithm) //$NON-NLS-1$
				|| "EC".equals(algorithm)) { //$NON-NLS-1$
			publicKeyObject.setKeyType(3); // EC
			// CKM_ECDSA, CKM_ECDSA_SHA1
			int[] mechanismTypes = { 4161, 4162 };
			publicKeyObject.setAllowedMechanismTypes(mechanismTypes);
			ECPublicKey ecPublicKey = (ECPublicKey) certificate.getPublicKey();
		}

		// Encrypt and verify follow the certificate's usage, in the same way as decrypt and sign
		// on the private key.
		publicKeyObject.setEncrypt(certificate.getCertificateUsage()
				.isEncryption());
		publicKeyObject.setVerify(certificate.getCertificateUsage()
				.isSignature());
		publicKeyObject.setVerifyRecover(false);
		publicKeyObject.setDerive(false);
		publicKeyObject.setWrap(false);
		publicKeyObject.setTrusted(true);
		publicKeyObject.setKeyGeneratorMechanismType(-1);
		publicKeyObject.setLocal(false);

		publicKeyObject.setEndDate(null);
		publicKeyObject.setModifiable(false);
		publicKeyObject.setPrivate(false);
		publicKeyObject.setStartDate(null);
		publicKeyObject.setSubject(certificate.getSubjectX500Principal()
				.getEncoded());
		publicKeyObject.setToken(true);
		publicKeyObject.setWrapTemplate(null);

		return publicKeyObject;
	}

	/**
	 * Gives the session's card, or throws with result 50 when the slot has no card or the card is
	 * no longer valid.
	 */
	protected ICard getCard(ISession session) throws CryptokiException {
		ICard card = getCardTerminal(session).getCard();
		if (card == null || card.getState().isInvalid()) {
			throw new CryptokiException("card invalid", 50);
		}
		return card;
	}

	protected ICardSystem getCardSystem() {
		return cardSystem;
	}

	/**
	 * Unlike the static slot lookup, this throws when the session's slot has no terminal, instead
	 * of returning null.
	 */
	protected ICardTerminal getCardTerminal(ISession session) {
		ICardTerminal cardTerminal = getCardTerminal(session.getSlot());
		if (cardTerminal == null) {
			throw new IllegalStateException("no terminal");
		}
		return cardTerminal;
	}

	/**
	 * This timeout is used by connect; the info methods pass their own fixed 10000 ms.
	 */
	public int getConnectTimeout() {
		return connectTimeout;
	}

	public IX509CertificateFilter getExcludeCertificates() {
		return excludeCertificates;
	}

	public IX509CertificateFilter getIncludeCertificates() {
		return includeCertificates;
	}

	@Override
	protected String getLibraryDescription() {
		return "SignLive! SmartToken";
	}

	@Override
	protected String getLibraryManufacturer() {
		return "ExampleVendor";
	}

	/**
	 * authenticate copies this into the card application only when no explicit PIN is given.
	 */
	public boolean isDisableSPE() {
		return disableSPE;
	}

	/**
	 * Indicate if login with the card holder pin is required.
	 *
	 * @return <code>true</code> if login is required
	 */
	public boolean isLoginRequired() {
		// This controls whether authenticateGlobal may skip a call without a PIN, and whether
		// token info carries flag 4.
		return loginRequired;
	}

	/**
	 * Indicate if authentication is performed via a secure path (internal or
	 * external SPE of a card terminal).
	 *
	 * @return <code>true</code> if a protected authentication path is reported
	 */
	public boolean isProtectedAuthenticationPath() {
		// This only adds flag 0x100 to the token info; authenticate does not read it.
		return protectedAuthenticationPath;
	}

	/**
	 * Turns a card event into a changed mark on the card's slot, which the slot-event wait in
	 * basicWaitForSlotEvent can then report.
	 */
	protected void onCardEvent(ICard card) {
		if (card == null) {
			return;
		}
		// unsupported cards do not signal a change unless they became invalid
		if (isUnsupportedCard(card) && !card.getState().isInvalid()) {
			// An unsupported card that is still valid produces no slot change. Once it becomes
			// invalid, its removal is still signalled.
			return;
		}
		ICardTerminal cardTerminal = card.getCardTerminal();
		ISlot slot = getSlot(cardTerminal);
		slot.setChanged(true);
	}

	/**
	 * Parses a selector expression. An empty expression, or one that fails to parse, yields null,
	 * and a parse failure is logged as a warning.
	 */
	protected IX509CertificateSelector parseCertificateSelector(
			String expression) {
		if (StringTools.isEmpty(expression)) {
			return null;
		}
		X509CertificateSelectorSerializer selectorSerializer = new X509CertificateSelectorSerializer();
		try {
			return selectorSerializer.deserialize(expression);
		} catch (IOException e) {
			Log.log(Level.WARN, e.getMessage(), e);
		}
		return null;
	}

	/**
	 * Prepare a certificate list for object generation. This allows filtering
	 * out some of the discovered certificates from the PKCS#11 interface. The
	 * list is modified in place.
	 *
	 * @param list
	 *            The list of discovered certificates
	 */
	protected void prepareCertificates(List<ICardCertificate> list) {
		// The include filter runs first and keeps only the certificates it accepts; the exclude
		// filter then removes those it accepts. For example, if include accepts A and B and
		// exclude accepts B, only A remains.
		if ((getIncludeCertificates() == null)
				&& (getExcludeCertificates() == null)) {
			return;
		} else {
			Iterator<ICardCertificate> it = list.iterator();
			while (it.hasNext()) {
				ICardCertificate certificate = it.next();
				if (getIncludeCertificates() != null) {
					if (!getIncludeCertificates().accept(certificate)) {
						it.remove();
						continue;
					}
				}
				if (getExcludeCertificates() != null) {
					if (getExcludeCertificates().accept(certificate)) {
						it.remove();
						continue;
					}
				}
			}
		}
	}

	/**
	 * @param connectTimeout
	 *            The connectTimeout to be set.
	 * @see #getConnectTimeout()
	 */
	public void setConnectTimeout(int connectTimeout) {
		this.connectTimeout = connectTimeout;
	}

	public void setDisableSPE(boolean disableSPE) {
		this.disableSPE = disableSPE;
	}

	public void setExcludeCertificates(
			IX509CertificateFilter excludeCertificates) {
		this.excludeCertificates = excludeCertificates;
	}

	public void setIncludeCertificates(
			IX509CertificateFilter includeCertificates) {
		this.includeCertificates = includeCertificates;
	}

	/**
	 * @param loginRequired
	 *            The loginRequired to set.
	 */
	public void setLoginRequired(boolean loginRequired) {
		this.loginRequired = loginRequired;
	}

	/**
	 * @param protectedAuthenticationPath
	 *            The protectedAuthenticationPath to set.
	 */
	public void setProtectedAuthenticationPath(boolean protectedAuthenticationPath) {
		this.protectedAuthenticationPath = protectedAuthenticationPath;
	}

	/**
	 * The timeout for {@link ICardConnection card connection} processing in
	 * milliseconds.
	 *
	 */
	private int connectTimeout = 10000;

	/**
	 * Indicate if secure path authentication is disabled in cardApplications
	 *
	 */
	private boolean disableSPE = false;

	/**
	 * The filter identifying the certificates that are to be excluded from the
	 * token.
	 *
	 */
	private IX509CertificateFilter excludeCertificates;

	/**
	 * The filter identifying the certificates that are to be included in the
	 * token.
	 *
	 */
	private IX509CertificateFilter includeCertificates;

	private final INotificationListener<CardEvent> listenCardEvent = new INotificationListener<CardEvent>() {
		@Override
		public void handleEvent(CardEvent event) {
			// One listener instance is shared by every terminal; the event's own card identifies
			// which slot to mark.
			onCardEvent(event.getCard());
		}
	};

	/**
	 * This is null until basicInitialize succeeds, and createSlots and getCardSystem rely on it.
	 */
	private ICardSystem cardSystem;

	/**
	 * Indicate if the pin is required for card holder certificates.
	 *
	 */
	private boolean loginRequired = true;

	/**
	 * Indicate if the token reports a protected authentication path.
	 *
	 */
	private boolean protectedAuthenticationPath = false;

}
