/*
 * Sets up and caches nPA card state: PACE channels, an optional helper connection per terminal,
 * and the PKCS#15 structure. establishPaceChannel probes the card and compares the stored channel
 * attributes; it only builds a new channel when no channel is found or the PIN reference or OID
 * differs. A new channel is then followed by createHelperConnection, and its attributes are saved
 * as a card attribute. The helper connection's Future is kept as a terminal attribute, guarded by
 * a lock on its attribute key, and released by a finalizer registered on the terminal. getPkcs15
 * builds the PKCS#15 structure on first use and keeps it on the card for every connection.
 */
package de.obvara.security.smartcard.product.npa;

import de.obvara.security.smartcard.app.filesystem.IFileSystemApplication;
import de.obvara.security.smartcard.card.CardException;
import de.obvara.security.smartcard.card.CardTools;
import de.obvara.security.smartcard.card.ICard;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.card.ICardTerminal;
import de.obvara.security.smartcard.common.CommonPinCodec;
import de.obvara.security.smartcard.model.CardProductTools;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.security.smartcard.model.PinInfo;
import de.obvara.security.smartcard.model.app.CardApplicationCardReset;
import de.obvara.security.smartcard.model.app.CardApplicationCardUnavailable;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.model.app.CardApplicationNotSupported;
import de.obvara.security.smartcard.pkcs15.Pkcs15CardHolderCertificateInfo;
import de.obvara.security.smartcard.pkcs15.Pkcs15Structure;
import de.obvara.tools.attribute.Attribute;
import de.obvara.tools.concurrent.ITaskCallback;
import de.obvara.tools.concurrent.TaskFailed;
import de.obvara.tools.lang.LangTools;
import de.obvara.tools.message.FormattedObject;
import de.obvara.tools.message.IMessage;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.progress.IProgressMonitor;
import de.obvara.tools.reporter.Reporter;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tr3110.asn1.CertificateHolderAuthorizationTemplate;
import de.obvara.tr3110.pace.IPaceApplication;
import de.obvara.tr3110.pace.PaceInputDataException;
import de.obvara.tr3110.pace.PaceInputEstablishChannel;
import de.obvara.tr3110.pace.PaceProtocolException;

import java.util.Collection;
import java.util.concurrent.Future;

public class NPATools {

	/**
	 * System property that activates an additional shared helper connection
	 * to the card after a PACE channel was established.
	 * <p>
	 * The helper connection is closed when the secondary resources of the
	 * card terminal are finalized.
	 * <p>
	 * The default value is <code>false</code>.
	 */
	public static final String PROP_PACEHELPERCONNECTION = "de.obvara.security.smartcard.product.npa.PaceHelperConnection";

	private static final ILogger Log = PACKAGE.Log;

	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Card attribute key for the Pkcs15Structure stored by initPkcs15 and read by lookupPkcs15.
	 */
	private static final Attribute ATTR_PKCS15 = new Attribute("pkcs15");

	/**
	 * Terminal attribute key for the Future of the helper connection; the key object is also the
	 * lock shared by create and destroy, so their check-and-set steps cannot interleave.
	 */
	private static final Attribute ATTR_PACE_HELPERCONNECTION = new Attribute(
			"pace_helperConnection");

	/**
	 * Card attribute key for the PaceChannelAttributes of the last channel built by
	 * establishPaceChannel; it is only overwritten, so establishPaceChannel also checks
	 * isPaceEstablished before trusting it.
	 */
	private static final Attribute ATTR_PACE_CHANNELATTRIBUTES = new Attribute(
			"pace_channelAttributes");

	/**
	 * Does nothing unless the system property is true; otherwise starts an asynchronous shared
	 * connect and keeps its Future, so at most one helper exists per terminal until
	 * destroyHelperConnection clears it.
	 */
	protected static void createHelperConnection(
			final ICard card) {
		if (!isPaceHelperConnectionActive()) {
			return;
		}
		synchronized (ATTR_PACE_HELPERCONNECTION) {
			Future<ICardConnection> connection = (Future<ICardConnection>) card
					.getCardTerminal().getAttribute(ATTR_PACE_HELPERCONNECTION);
			// Any stored Future counts, whether still pending, done or failed.
			if (connection != null) {
				// already established
				return;
			}
			Log.info("PACE helper connection connect...");
			connection = CardTools.connectShared(card,
					new ITaskCallback<ICardConnection>() {

						@Override
						public void failed(TaskFailed exception) {
							Log.warn("PACE helper connection connect failed ("
									+ exception.getMessage() + ")");
						}

						@Override
						public void finished(ICardConnection result) {
							Log.info("PACE helper connection success");
						}
					});
			// The Future is stored before the connect finishes, so a destroy can cancel a pending
			// connect.
			card.getCardTerminal().setAttribute(ATTR_PACE_HELPERCONNECTION,
					connection);
			// add a finalizer
			final ICardTerminal cardTerminal = card
					.getCardTerminal();
			// The finalizer captures the terminal, not the card, because the attribute lives on
			// the terminal.
			cardTerminal.addSecondaryResourceFinalizer(new Runnable() {
				@Override
				public void run() {
					destroyHelperConnection(cardTerminal);
				}
			});
		}
	}

	/**
	 * Clears and tears down the helper connection: a pending connect is cancelled; a finished one
	 * has its PACE channel destroyed or replaced by a failing dummy channel, and is then closed.
	 */
	protected static void destroyHelperConnection(
			final ICardTerminal cardTerminal) {
		synchronized (ATTR_PACE_HELPERCONNECTION) {
			Future<ICardConnection> connection = (Future<ICardConnection>) cardTerminal
					.getAttribute(ATTR_PACE_HELPERCONNECTION);
			if (connection == null) {
				// no helper connection active
				return;
			}
			// Cleared before teardown, so a later createHelperConnection can start over even if
			// the steps below fail.
			cardTerminal.setAttribute(ATTR_PACE_HELPERCONNECTION, null);
			// cancel only succeeds while the connect has not completed; then there is no
			// connection to close.
			if (connection.cancel(true)) {
				Log.debug("PACE helper connection cancelled");
				return;
			}
			ICardConnection helperConnection = null;
			try {
				// Blocks until the connect completes; if it failed, get throws, the generic catch
				// logs it, and helperConnection stays null, so nothing is closed.
				helperConnection = connection.get();
				IPaceApplication paceApplication = getPaceApplication(helperConnection);
				if (paceApplication == null) {
					return;
				}
				Log.debug("PACE helper channel close...");
				if (paceApplication.supportsDestroy()) {
					paceApplication.destroyPaceChannel();
					Log.debug("PACE helper channel closed");
				} else {
					// no destroy for channel possible
					// -> establish a dummy channel
					PaceInputEstablishChannel data = new PaceInputEstablishChannel();
					// The dummy PIN info (reference 0, null PIN) is expected to make the establish
					// throw PaceInputDataException; if it returns instead, the
					// IllegalStateException below is caught and logged by the generic catch.
					data.setPinInfo(new PinInfo("null", 0, null, null));
					data.setChat(null);
					data.setPin(null);
					data.setCertificateDescription(null);
					paceApplication.establishPaceChannel(data);
					throw new IllegalStateException("Random PACE channel created");
				}
			} catch (PaceInputDataException e) {
				// with the dummy PIN info, channel establish fails as expected
				Log.debug("PACE helper channel closed");
			} catch (Exception e) {
				Log.info("PACE helper channel close failure (" + e.getMessage() + ")");
			}

			finally {
				// Runs on every path once get succeeded, including the early return when no PACE
				// application exists; close errors are ignored.
				try {
					if (helperConnection != null) {
						helperConnection.close(0);
					}
				} catch (CardException e) {
				}
				Log.debug("PACE helper connection closed");
			}
		}
	}

	/**
	 * Create a PACE secured connection with <code>pin</code> as password and
	 * <code>chat</code> as terminal access rights.
	 */
	public static void establishPaceChannel(
			final ICardConnection cardConnection,
			final IPinInfo pinInfo, final byte[] pin, final String oid,
			final byte[] chat) throws CardApplicationException {
		ICard card = cardConnection.getCard();
		ICardTerminal cardTerminal = cardConnection
				.getCardTerminal();
		// Only the PIN reference and OID identify a channel; a call that differs only in chat or
		// PIN bytes reuses the existing channel.
		PaceChannelAttributes evaluatedChannelAttributes = new PaceChannelAttributes(
				pinInfo.getReference(), oid);
		PaceChannelAttributes activeChannelAttributes = (PaceChannelAttributes) card
				.getAttribute(ATTR_PACE_CHANNELATTRIBUTES);
		// The read probe in isPaceEstablished may rethrow a card reset or unavailability, which
		// leaves this method before any change.
		if (!isPaceEstablished(cardConnection)
				|| !evaluatedChannelAttributes.equals(activeChannelAttributes)) {

			final IPaceApplication paceApp = getPaceApplication(cardConnection);
			if (paceApp == null || !paceApp.supportsPace()) {
				throw new CardApplicationNotSupported(IPaceApplication.class);
			}

			FormattedObject objCardTerminal = new FormattedObject(cardTerminal,
					cardTerminal.getName());
			FormattedObject objCredential = new FormattedObject(pinInfo,
					pinInfo.getLabel());
			IMessage message = Msg
					.getMessage("PaceApp.activity.establishPace",
							objCardTerminal, objCredential);
			// Three work units are announced; pm.end in finally closes the activity on success,
			// retry and failure alike.
			IProgressMonitor pm = Reporter.get().reportActivityStart(message, 3);
			
			byte[] terminalAuthorization = null;

			try {
				// Any existing channel is dropped first when the application allows it.
				if (paceApp.supportsDestroy()) {
					paceApp.destroyPaceChannel();
				}
				CertificateHolderAuthorizationTemplate template = CertificateHolderAuthorizationTemplate
						.create(oid, chat);
				// When create returns null, the channel is established without a CHAT.
				if (template != null) {
					terminalAuthorization = template.getDEREncoded();
				}
				PaceInputEstablishChannel paceChannelInput = new PaceInputEstablishChannel();
				paceChannelInput.setPinInfo(pinInfo);
				paceChannelInput.setChat(terminalAuthorization);
				paceChannelInput.setPin(pin);
				paceChannelInput.setCertificateDescription(null);
				paceApp.establishPaceChannel(paceChannelInput);
			} catch (PaceProtocolException e1) {
				// retry once on a protocol error
				PaceInputEstablishChannel paceChannelInput = new PaceInputEstablishChannel();
				paceChannelInput.setPinInfo(pinInfo);
				paceChannelInput.setChat(terminalAuthorization);
				paceChannelInput.setPin(pin);
				paceChannelInput.setCertificateDescription(null);
				// The retry reuses whatever CHAT was built before the failure; an exception here
				// is not wrapped by the catch below and leaves the method, and no attributes are
				// stored.
				paceApp.establishPaceChannel(paceChannelInput);
			} catch (Exception e2) {
				// Every other failure, including from destroyPaceChannel, is wrapped as a
				// CardApplicationException.
				throw CardApplicationException.create(e2);
			} finally {
				pm.end();
			}
			
			// open the helper connection if configured
			createHelperConnection(cardConnection.getCard());

			// remember the attributes of the current channel
			card.setAttribute(ATTR_PACE_CHANNELATTRIBUTES,
					evaluatedChannelAttributes);
		}
	}

	/**
	 * Returns null instead of throwing when the product lookup or the application creation fails;
	 * callers must check for null.
	 */
	protected static IPaceApplication getPaceApplication(final ICardConnection cardConnection) {
		ICardProduct cardProduct;
		try {
			cardProduct = CardProductTools.getCardProduct(cardConnection);
			return cardProduct.createCardApplication(cardConnection,
					IPaceApplication.class);
		} catch (CardApplicationException e) {
			// no PACE application available
		}
		return null;
	}
	
	/**
	 * On first use the structure is built and stored by initPkcs15, then read back from the card
	 * attribute; if initPkcs15 throws, nothing is cached.
	 */
	public static Pkcs15Structure getPkcs15(ICardProduct cardProduct,
			ICardConnection cardConnection)
			throws CardApplicationException {
		Pkcs15Structure pkcs15 = NPATools.lookupPkcs15(cardConnection);
		if (pkcs15 == null) {
			initPkcs15(cardProduct, cardConnection);
			pkcs15 = NPATools.lookupPkcs15(cardConnection);
		}
		return pkcs15;
	}

	/**
	 * Builds the structure from the AID_CIAESIGN and AID_ESIGN selectors and replaces any cached
	 * one; the first certificate's PIN length limits are copied from PIN.QSIG.
	 */
	public static void initPkcs15(ICardProduct cardProduct,
			ICardConnection cardConnection)
			throws CardApplicationException {
		Pkcs15Structure pkcs15 = new Pkcs15Structure();
		pkcs15.setPKCS15AID(cardProduct.getCardInfo().lookupFileSelector(
				"AID_CIAESIGN"));
		pkcs15.setApplicationAID(cardProduct.getCardInfo().lookupFileSelector(
				"AID_ESIGN"));
		pkcs15.initialize(cardProduct, cardConnection);
		Collection<Pkcs15CardHolderCertificateInfo> cardHolderCertificateInfos = pkcs15
				.getCardHolderCertificateInfosQes();
		// QES certificate infos are preferred; with zero of them the plain signature ones are
		// used, e.g. 0 QES and 2 signature infos give the 2 signature ones.
		if (cardHolderCertificateInfos.size() == 0) {
			cardHolderCertificateInfos = pkcs15
					.getCardHolderCertificateInfosSignature();
		}
		// Only the first certificate info found by the iterator is changed, and its PIN codec must
		// be a CommonPinCodec or the cast throws.
		if (cardHolderCertificateInfos.size() >= 1) {
			Pkcs15CardHolderCertificateInfo cardHolderCertificateInfo = cardHolderCertificateInfos
					.iterator().next();
			// take the PIN length limits from the QSIG PIN info
			IPinInfo ePinInfo = cardProduct.getCardInfo().lookupPinInfo("PIN.QSIG");
			((CommonPinCodec) cardHolderCertificateInfo.getPinInfo().getPinCodec()).setMinCharacters(ePinInfo.getPinCodec().getMinCharacters());
			((CommonPinCodec) cardHolderCertificateInfo.getPinInfo().getPinCodec()).setMaxCharacters(ePinInfo.getPinCodec().getMaxCharacters());
		}
		// Stored on the card, so every connection to the same card shares it.
		cardConnection.getCard().setAttribute(ATTR_PKCS15, pkcs15);
	}

	/**
	 * Check if a PACE channel is established on this connection
	 */
	protected static boolean isPaceEstablished(
			final ICardConnection cardConnection)
			throws CardApplicationException {
		// Success reading EF.CardSecurity means a channel exists; a card reset or unavailable card
		// is rethrown so it is not taken for a missing channel, while any other failure yields
		// false.
		try {
			ICardProduct cardProduct = CardProductTools
					.getCardProduct(cardConnection);
			IFileSystemApplication app = cardProduct.createCardApplication(
					cardConnection, IFileSystemApplication.class);
			app.readBinary(cardProduct.getCardInfo().lookupFileSelector(
					"EF.CardSecurity"));
			return true;
		} catch (CardApplicationCardReset e) {
			// a card reset is not a sign of a missing PACE channel
			throw e;
		} catch (CardApplicationCardUnavailable e) {
			// an unavailable card is not a sign of a missing PACE channel
			throw e;
		} catch (Exception e) {
			// reading failed, a PACE secured channel is not established
			return false;
		}
	}

	/**
	 * Only the text "true", in any case, enables it; a missing property falls back to "false".
	 */
	public static boolean isPaceHelperConnectionActive() {
		return Boolean
				.parseBoolean(System
						.getProperty(PROP_PACEHELPERCONNECTION, Boolean.FALSE.toString()));
	}

	/**
	 * Returns null until initPkcs15 has run for this card.
	 */
	protected static Pkcs15Structure lookupPkcs15(
			final ICardConnection cardConnection) {
		return (Pkcs15Structure) cardConnection.getCard().getAttribute(
				ATTR_PKCS15);
	}

	/**
	 * Value stored under ATTR_PACE_CHANNELATTRIBUTES: the PIN reference and OID from
	 * establishPaceChannel, compared by value with a null-tolerant OID.
	 */
	private static class PaceChannelAttributes {
		private final int pinId;
		private final String chatId;

		public PaceChannelAttributes(final int pinId, final String chatId) {
			super();
			this.pinId = pinId;
			this.chatId = chatId;
		}

		@Override
		public boolean equals(final Object obj) {
			if (this == obj) {
				return true;
			}

			if (obj == null) {
				return false;
			}

			if (getClass() != obj.getClass()) {
				return false;
			}

			PaceChannelAttributes other = (PaceChannelAttributes) obj;
			if (!LangTools.equals(this.chatId, other.chatId)) {
				return false;
			}

			if (this.pinId != other.pinId) {
				return false;
			}

			return true;
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			// Matches equals; a null chatId hashes as 22, so pinId 3 with null chatId gives (31 +
			// 22) * 31 + 3 = 1646.
			result = prime * result + ((this.chatId == null) ? 22 : this.chatId.hashCode());
			result = prime * result + this.pinId;
			return result;
		}
	}

	@SuppressWarnings("serial")
	private static class RetrySignal extends Exception {
		public RetrySignal(
				PaceProtocolException cause) {
			super(cause);
		}
	}

}
