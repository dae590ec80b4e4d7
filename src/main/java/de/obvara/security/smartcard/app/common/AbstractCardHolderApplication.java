package de.obvara.security.smartcard.app.common;

import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.card.ResponseAPDU;
import de.obvara.security.smartcard.model.ICardHolderCertificate;
import de.obvara.security.smartcard.model.IMechanism;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.security.smartcard.model.app.CardApplicationAdapter;
import de.obvara.security.smartcard.model.app.CardApplicationBinding;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.model.app.ICardHolderApplication;
import de.obvara.security.smartcard.model.cmd.ICmdManageSecurityEnvironment;
import de.obvara.security.smartcard.model.cmd.ICmdPerformSecurityOperation;
import de.obvara.tools.hex.HexTools;
import de.obvara.tools.message.IMessage;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.yalf.api.ILogger;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * Common base for applications working with a selected card holder certificate, tracking how often
 * one authentication is used.
 */
public abstract class AbstractCardHolderApplication extends CardApplicationAdapter implements ICardHolderApplication {

	static final private IMessageBundle Msg = PACKAGE.Messages;

	static final private ILogger Log = PACKAGE.Log;

	public static final Collection<String> DIGEST_ALGORITHMS_ALL = Arrays.asList(
			new String[] { "SHA1", "SHA256", "SHA384", "SHA512", "RIPEMD160", "RIPEMD256" });

	public static final Collection<String> DIGEST_ALGORITHMS_SHA1 = Arrays.asList(new String[] { "SHA1" });

	public static final Collection<String> DIGEST_ALGORITHMS_SHA1_SHA256_RIPEMD160 = Arrays
			.asList(new String[] { "SHA1", "SHA256", "RIPEMD160" });

	public static final Collection<String> DIGEST_ALGORITHMS_SHA256 = Arrays.asList(new String[] { "SHA256" });

	public static final Collection<String> DIGEST_ALGORITHMS_SHA1_SHA256_RIPEMD160_RIPEMD256 = Arrays
			.asList(new String[] { "SHA1", "SHA256", "RIPEMD160", "RIPEMD256" });

	public static final Collection<String> ENCRYPTION_ALGORITHMS_ALL = Arrays.asList(new String[] { "RSA", "ECDSA", "EC" });

	public static final Collection<String> ENCRYPTION_ALGORITHMS_RSA = Arrays.asList(new String[] { "RSA" });

	public static final Collection<String> ENCRYPTION_ALGORITHMS_ECDSA = Arrays.asList(new String[] { "ECDSA" });

	public static final Collection<String> ENCRYPTION_ALGORITHMS_EC = Arrays.asList(new String[] { "EC" });

	public static final Collection<String> ENCODING_SCHEMES_ALL = Arrays
			.asList(new String[] { "PKCS1Type1", "X509", "ISO9796-2-S1" });

	public static final Collection<String> ENCODING_SCHEMES_PKCS1Type1 = Arrays
			.asList(new String[] { "PKCS1Type1" });

	public static final Collection<String> ENCODING_SCHEMES_X509 = Arrays.asList(new String[] { "X509" });

	public static final Collection<String> ENCODING_SCHEMES_ISO9796_2_S1 = Arrays
			.asList(new String[] { "ISO9796-2-S1" });

	/**
	 * number of uses of the current authentication session
	 */
	private int useCount;

	private Collection<ICardHolderCertificate> cardHolderCertificates;

	private ICardHolderCertificate cardHolderCertificate;
	{
		useCount = 0;
	}

	public AbstractCardHolderApplication() {
		super();
	}

	/**
	 * Template method to reset the application state info. Initialize _all_
	 * fields that are concerned with current operation state.
	 *
	 * @see #basicResetSecurityState()
	 */
	protected void basicOperationCleanup() throws CardApplicationException {
		//
		// count the number of uses of a security state. if this reaches
		// the global restriction, we "force" a reselect to start new state.
		//
		if (getRestrictionCount() != -1) {
			// With a restriction of 3, the third counted use triggers the reset; -1 means
			// unlimited and never resets here.
			if (getUseCount() >= getRestrictionCount()) {
				basicResetSecurityState();
			}
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * de.obvara.security.smartcard.model.app.CardApplicationAdapter#
	 * basicResetSecurityStateCard()
	 */
	@Override
	protected void basicResetSecurityStateCard() {
		try {
			// Errors are swallowed so a reset attempt never masks the exception that caused it.
			cmdMseRestore(1);
		} catch (CardApplicationException e) {
			// give up
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * de.obvara.security.smartcard.model.app.CardApplicationAdapter#
	 * basicResetUseCount()
	 */
	@Override
	protected void basicResetUseCount() {
		useCount = 0;
	}

	protected ResponseAPDU cmdMseSetComponentAlgoRef(int component, int algoRef)
			throws CardApplicationException {

		ICmdManageSecurityEnvironment cmdMse = getCommand(ICmdManageSecurityEnvironment.class);
		return sendRequest(cmdMse, cmdMse.createSetComponentAlgoRef(component, algoRef));
	}

	protected ResponseAPDU cmdMseSetComponentKeyRef(int component, int keyRef)
			throws CardApplicationException {
		ICmdManageSecurityEnvironment cmdMse = getCommand(ICmdManageSecurityEnvironment.class);
		return sendRequest(cmdMse, cmdMse.createSetComponentKeyRef(component, keyRef));
	}

	protected ResponseAPDU cmdMseSetComponentKeyRefAlgo(int component, int keyRef, byte[] algorithmId)
			throws CardApplicationException {

		ICmdManageSecurityEnvironment cmdMse = getCommand(ICmdManageSecurityEnvironment.class);
		return sendRequest(cmdMse, cmdMse.createSetComponentKeyRefAlgo(component, keyRef, algorithmId));
	}

	protected ResponseAPDU cmdMseSetComponentKeyRefAlgoRef(int component, int keyRef, int algorithmRef)
			throws CardApplicationException {

		ICmdManageSecurityEnvironment cmdMse = getCommand(ICmdManageSecurityEnvironment.class);
		return sendRequest(cmdMse,
				cmdMse.createSetComponentKeyRefAlgoRef(component, keyRef, algorithmRef));
	}

	protected ResponseAPDU cmdMseSetTemplate(IMechanism mechanism, int keyRef)
			throws CardApplicationException {

		// determine our modus operandi
		int template;
		// Operation names are compared case-sensitively; anything else is rejected before a
		// command is sent.
		if ("DST".equals(mechanism.getOperation())) {
			// DST template tag
			template = 0xB6;
		} else if ("AT".equals(mechanism.getOperation())) {
			// AT template tag
			template = 0xA4;
		} else if ("CT".equals(mechanism.getOperation())) {
			// CT template tag
			template = 0xB8;
		} else {
			throw new CardApplicationException("mechanism " + mechanism.getOperation() + " not supported");
			//
			// no other modus supported here
			// DST, AT, CT are common though, but you never know...
		}
		//
		// set the different parameters
		// - get them from the configuration if present
		//
		if (mechanism.getAlgorithmRef() != -1) {
			return cmdMseSetComponentKeyRefAlgoRef(template, keyRef, mechanism.getAlgorithmRef());
		} else if (mechanism.getSecurityEnvironment() != -1) {
			// Restoring a stored environment ignores both template and keyRef.
			return cmdMseRestore(mechanism.getSecurityEnvironment());
		} else if (mechanism.getAlgorithmId() != null) {
			return cmdMseSetComponentKeyRefAlgo(template, keyRef,
					HexTools.hexStringToBytes(mechanism.getAlgorithmId()));
		} else {
			return cmdMseSetComponentKeyRef(template, keyRef);
		}
	}

	protected ResponseAPDU cmdPsoComputeDigitalSignature(byte[] challenge)
			throws CardApplicationException {
		ICmdPerformSecurityOperation cmdPso = getCommand(ICmdPerformSecurityOperation.class);
		return sendRequest(cmdPso, cmdPso.createComputeDigitalSignature(challenge));
	}

	protected ResponseAPDU cmdPsoComputeDigitalSignature(byte[] hash, int onCard)
			throws CardApplicationException {
		ICmdPerformSecurityOperation cmdPso = getCommand(ICmdPerformSecurityOperation.class);
		return sendRequest(cmdPso, cmdPso.createComputeDigitalSignature(hash, onCard));
	}

	protected ResponseAPDU cmdPsoDecipher(byte[] cipher, int paddingIndicator, int onCard)
			throws CardApplicationException {
		ICmdPerformSecurityOperation cmdPso = getCommand(ICmdPerformSecurityOperation.class);
		return sendRequest(cmdPso, cmdPso.createDecipher(cipher, paddingIndicator, onCard));
	}

	protected ResponseAPDU cmdPsoHashUpload(byte[] hash) throws CardApplicationException {
		ICmdPerformSecurityOperation cmdPso = getCommand(ICmdPerformSecurityOperation.class);
		return sendRequest(cmdPso, cmdPso.createHashUpload(hash));
	}

	/**
	 * @return a default mechanism instance
	 * @see #detectMechanism()
	 */
	protected IMechanism createDefaultMechanism() {
		// override for application specific defaults
		return null;
	}

	/**
	 * Detect the mechanism to be used with the current certificate. Currently
	 * the following mechancism are supported: DST, AT, CT, ANY.
	 * <p/>
	 * This method is called on every operation to enable runtime switches on
	 * the signature mechanism to be used.
	 *
	 * @return The mechanism to be used to create the signature.
	 * @see #cmdMseSetTemplate(IMechanism, int)
	 */
	protected IMechanism detectMechanism() throws CardApplicationException {
		// Re-evaluated on each call so switching certificates changes the mechanism at once.
		ICardHolderCertificate currentCertificate = getCardHolderCertificate();
		if (currentCertificate == null) {
			return null;
		}
		//
		// lookup binding
		// [TODO]: could be cached as long as
		// - the bindingInfo does not change
		// - the certificate does not change
		//
		CardApplicationBinding currentBinding = lookupBinding(currentCertificate);
		if (currentBinding == null) {
			// No matching binding falls back to the overridable default, which may be null.
			return createDefaultMechanism();
		}
		List<IMechanism> mechanisms = currentBinding.getMechanisms();
		String[] mechanismPrecedence = getMechanismPrecedence();
		// Precedence order is the outer loop, so an earlier operation wins even if a later
		// mechanism appears first in the binding.
		for (final String operation : mechanismPrecedence) {
			for (final IMechanism mechanism : mechanisms) {
				// "ANY" accepts the first supported mechanism regardless of its operation.
				if (operation.equals(mechanism.getOperation()) || operation.equals("ANY")) {
					if (detectMechanismSupports(mechanism)) {
						return mechanism;
					}
				}
			}
		}
		// Also reached when no mechanism passes detectMechanismSupports.
		return createDefaultMechanism();
	}

	/**
	 * @param mechanism
	 * @return {@code true} if the mechanism is supported by the card/card
	 *         product
	 * @throws CardApplicationException
	 */
	protected boolean detectMechanismSupports(IMechanism mechanism) throws CardApplicationException {
		// Default accepts every mechanism; subclasses narrow the choice here.
		return true;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * de.obvara.security.smartcard.model.app.CardApplicationAdapter#getAuthenticationPath
	 * ()
	 */
	@Override
	protected CardFileSelector getAuthenticationPath() {
		return getApplicationPath();
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * de.obvara.security.smartcard.model.app.ICardHolderApplication#getAuthenticationPinInfo
	 * ()
	 */
	@Override
	public IPinInfo getAuthenticationPinInfo() {
		// No certificate selected means no PIN info, so prompts get null.
		if (getCardHolderCertificate() != null) {
			return getCardHolderCertificate().getPinInfo();
		} else {
			return null;
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * de.obvara.security.smartcard.model.app.CardApplicationAdapter#getAuthenticationPromptExpanded(boolean)
	 */
	@Override
	protected IMessage getAuthenticationPromptExpanded(boolean expand) {
		return getAuthenticationPrompt(getMsgPromptCodeAuthentication(), getAuthenticationPrompt(), getCard(),
				getAuthenticationPinInfo(), getCardHolderCertificate(), expand);
	}

	/**
	 * @return The currently active card holder certificate.
	 */
	@Override
	public ICardHolderCertificate getCardHolderCertificate() {
		return cardHolderCertificate;
	}

	/**
	 * The list of operation that should be searched for an operation mechanism
	 * of the selected {@link ICardHolderCertificate}. The first mechanism with
	 * a matching operation are tried first. For example, the default return
	 * {"ANY"} indicates "the first match is ok".<br/>
	 * Could be used to enforce a DST over a AT mechanism or vice versa if both
	 * are available.
	 * <p/>
	 * E.g. a Nexus card might have the following mechanisms listed in the
	 * binding
	 * <p/>
	 * <pre>
	 * -sign 10 AT /814 /8bf                      -crt c6 /51f
	 * -sign 20 $08 $02 AT /000 /000              -crt a4 /51f
	 * -sign 30 $08 $00 AT /000 /000              -crt a4 /51f
	 * -sign 40 DST /000 /000                     -crt 84 /51f
	 * -decrypt 90 CT /000 /000                   -crt b8 /51f
	 * -decrypt 100 -algorithm RSA $c0 /000 /000  -crt ac /51f
	 * </pre>
	 * A default operations precedence of {"ANY"} would choose entry 10. The
	 * precedence ["DST", "ANY"] would prefer the entry 40 over all others.
	 *
	 * @return The list of preferred operation mechanisms to use.
	 */
	protected String[] getMechanismPrecedence() {
		return new String[] { "ANY" };
	}

	/**
	 * @return The message bundle.
	 *
	 * @see de.obvara.security.smartcard.model.app.CardApplicationAdapter#getMessageBundle()
	 */
	@Override
	protected IMessageBundle getMessageBundle() {
		return Msg;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * de.obvara.security.smartcard.model.app.ICardHolderApplication#getSupportedCardHolderCertificates
	 * ()
	 */
	@Override
	public Collection<ICardHolderCertificate> getSupportedCardHolderCertificates() {
		// Built once from the bindings and cached; later binding changes are not reflected.
		if (cardHolderCertificates == null) {
			cardHolderCertificates = createCardHolderCertificates(getBindings());
		}
		return cardHolderCertificates;
	}

	/**
	 * @return Returns the useCount.
	 */
	public int getUseCount() {
		return useCount;
	}

	protected void incUseCount() {
		useCount++;
	}

	/**
	 * @param certificate
	 *            The card holder certificate to search for.
	 * @return The binding to use for the supplied
	 *         {@link ICardHolderCertificate}.
	 * @see #getCardHolderCertificate()
	 */
	protected CardApplicationBinding lookupBinding(ICardHolderCertificate certificate) {
		for (CardApplicationBinding currentBinding : getBindings()) {
			// Identity comparison: the binding must hold the very info object of the certificate,
			// not an equal copy.
			if (currentBinding.getCardHolderCertificateInfo() == certificate.getInfo()) {
				return currentBinding;
			}
		}
		return null;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * de.obvara.security.smartcard.model.app.ICardHolderApplication#setCardHolderCertificate
	 * (ICardHolderCertificate)
	 */
	@Override
	public void setCardHolderCertificate(ICardHolderCertificate cardHolderCertificate) {
		// Only stores the reference; mechanism and PIN info are derived from it on demand.
		this.cardHolderCertificate = cardHolderCertificate;
	}

}
