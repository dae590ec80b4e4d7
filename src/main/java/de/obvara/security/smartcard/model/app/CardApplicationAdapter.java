package de.obvara.security.smartcard.model.app;

import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.environment.SecurityEnvironment;
import de.obvara.security.smartcard.app.filesystem.CardFileInfo;
import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.app.filesystem.IFileSystemApplication;
import de.obvara.security.smartcard.card.ICard;
import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.card.ResponseAPDU;
import de.obvara.security.smartcard.cardterminal.CardTerminalTools;
import de.obvara.security.smartcard.cardterminal.ICardTerminalProduct;
import de.obvara.security.smartcard.cardterminal.IPinEntryApplication;
import de.obvara.security.smartcard.common.IPinCodec;
import de.obvara.security.smartcard.model.CardHolderCertificate;
import de.obvara.security.smartcard.model.ICardApplication;
import de.obvara.security.smartcard.model.ICardApplicationInfo;
import de.obvara.security.smartcard.model.ICardHolderCertificate;
import de.obvara.security.smartcard.model.ICardOperatingSystem;
import de.obvara.security.smartcard.model.ICommand;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.security.smartcard.model.cmd.ICmdInternalAuthenticate;
import de.obvara.security.smartcard.model.cmd.ICmdManageSecurityEnvironment;
import de.obvara.security.smartcard.model.cmd.ICmdVerify;
import de.obvara.tools.activity.IPrompter;
import de.obvara.tools.authenticate.CachedPasswordProvider;
import de.obvara.tools.authenticate.IPasswordProvider;
import de.obvara.tools.crypto.CryptoTools;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.expression.EvaluationException;
import de.obvara.tools.expression.IStringEvaluator;
import de.obvara.tools.expression.TemplateEvaluator;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.message.IMessage;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.IMessageBundleSupport;
import de.obvara.tools.message.MessageTools;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.annotation.PostConstruct;

/**
 * Support for application implementations.
 * 
 */
abstract public class CardApplicationAdapter extends
		AbstractCardApplication {
	private static final IMessageBundle Msg = PACKAGE.Messages;

	static private ILogger Log = PACKAGE.Log;

	private ICardApplicationInfo cardApplicationInfo;

	private CardFileSelector applicationPath;

	private IPinEntryApplication pinEntryApplication;

	private Integer restrictionCount;

	private Collection<IPinInfo> supportedPinInfos;

	private boolean extendedApdu = false;

	protected CardApplicationAdapter() {
		super();
	}

	@Override
	public void authenticate() throws CardApplicationException {
		// The transaction is opened before the no-PIN early return, so even an application without
		// a PIN leaves authenticate() holding a transaction.
		basicBeginTransaction();
		if (getAuthenticationPath() == null
				|| getAuthenticationPinInfo() == null) {
			return;
		}
		basicAuthenticatePrepare();
		try {
			basicAuthenticate(getAuthenticationPath());
		} catch (CardAuthenticationFailedException e) {
			// A cached PIN that the card rejected is dropped, so the next attempt prompts again
			// instead of resending the same wrong value and using up another retry.
			setAuthenticationPin(null);
			if (getPasswordProvider() instanceof CachedPasswordProvider) {
				((CachedPasswordProvider) getPasswordProvider()).clear();
			}
			throw e;
		}
	}

	/**
	 * Basic method for PIN authentication
	 * 
	 * @throws CardApplicationException
	 */
	protected void basicAuthenticate(CardFileSelector authenticationPath)
			throws CardApplicationException {
		// The PIN's directory is selected before the verified check, so the file system state is
		// the same whether or not a verify is actually sent.
		getFileSystem().selectDf(authenticationPath, false);
		// already verified?
		if (isVerified(getAuthenticationPinInfo())) {
			return;
		}
		// Order of precedence: a cached PIN, then enforced SPE, then disabled SPE, then the
		// batch-mode rule, then the pin pad if it supports this codec, else the GUI. Enforced SPE
		// fails with SpeRequiredException rather than falling back to the GUI.
		if (!CryptoTools.isEmpty(getAuthenticationPin())) {
			// do we have a PIN ready?
			cmdVerify(getAuthenticationPinInfo(), getAuthenticationPin());
		} else if (isEnforceSPE()) {
			if (!getPinEntryApplication().supportsPinVerify(
					getAuthenticationPinInfo().getPinCodec())) {
				// enforced spe could not be met
				throw new SpeRequiredException();
			}
			// enforce spe
			basicAuthenticateSpe();
		} else if (isDisableSPE()) {
			// do not use spe
			basicAuthenticateGui();
		} else if (isBatchMode() && getRestrictionCount() <= 1) {
			basicAuthenticateGui();
		} else if (getPinEntryApplication().supportsPinVerify(
				getAuthenticationPinInfo().getPinCodec())) {
			basicAuthenticateSpe();
		} else {
			basicAuthenticateGui();
		}
	}

	protected void basicAuthenticateGui() throws CardApplicationException {
		final Secret password = queryPin(
				Msg.getMessage("CardApplicationAdapter.VerifyRequest.title"),
				getAuthenticationPromptExpanded(false));
		cmdVerify(getAuthenticationPinInfo(), password);
	}

	/**
	 * Prepare the card for the authentication path.
	 * 
	 * @throws CardApplicationException
	 */
	protected void basicAuthenticatePrepare() throws CardApplicationException {
		// hook
	}

	protected void basicAuthenticateSpe() throws CardApplicationException {
		IMessage message = getAuthenticationPromptExpanded(true);
		cmdVerifySpe(getAuthenticationPinInfo(), message);
	}

	/**
	 * ensure that a transaction is active on the
	 * CardConnection
	 * 
	 * @throws CardApplicationException
	 */
	protected void basicBeginTransaction() throws CardApplicationException {
		// Re-entrant: if a transaction is already active, no second one is started.
		if (getCardConnection().isTransactionActive()) {
			return;
		}
		try {
			// Waits at most 5000 ms for the transaction. A timeout, an interruption or any other
			// failure is wrapped into a CardApplicationException.
			getCardConnection().beginTransaction(null).get(5000,
					TimeUnit.MILLISECONDS);
		} catch (Exception e) {
			throw CardApplicationException.create(e);
		}
	}

	@Override
	protected void basicReset() throws CardApplicationException {
		basicResetSecurityState();
	}

	/**
	 * Reset the fileSystem state to the default.
	 * 
	 * @throws CardApplicationException
	 */
	protected void basicResetFileSystem() throws CardApplicationException {
		// Only the card being unavailable or reset is propagated. Any other failure to select the
		// root is swallowed, so a security reset does not fail just because navigation failed.
		try {
			getFileSystem().selectRoot(false);
		} catch (CardApplicationCardUnavailable e) {
			// propagate error
			throw e;
		} catch (CardApplicationCardReset e) {
			// propagate error
			throw e;
		} catch (Exception e) {
			// all other exceptions are ignored here
		}
	}

	/**
	 * Reset the security state of the application to its default.
	 * 
	 * @throws CardApplicationException
	 */
	final protected void basicResetSecurityState()
			throws CardApplicationException {
		// The verified PIN is cleared and the transmitter dropped first, so the card-specific hook
		// and the root selection that follow run without a stale verified state.
		setVerifiedPinInfo(null);
		setCardTransmitter(null);
		basicResetUseCount();
		basicResetSecurityStateCard();
		basicResetFileSystem();
	}

	protected void basicResetSecurityStateCard() {
		// hook
	}

	protected void basicResetUseCount() {
		// hook
	}

	protected ResponseAPDU cmd(int cla, int ins, int p1, int p2, byte[] data,
			int le) throws CardApplicationException {
		return sendRequest(null, new RequestAPDU(cla, ins, p1, p2, data, le,
				false));
	}

	protected ResponseAPDU cmdInternalAuthenticate(byte[] message, int keyId)
			throws CardApplicationException {
		ICmdInternalAuthenticate cmd = getCommand(ICmdInternalAuthenticate.class);
		return sendRequest(cmd, cmd.create(message, keyId));
	}

	protected ResponseAPDU cmdMseRestore(int cryptogram)
			throws CardApplicationException {
		ICmdManageSecurityEnvironment cmd = getCommand(ICmdManageSecurityEnvironment.class);
		return sendRequest(cmd, cmd.createRestore(cryptogram));
	}

	protected ResponseAPDU cmdVerify(IPinInfo pinInfo)
			throws CardApplicationException {
		ICmdVerify cmd = getCommand(ICmdVerify.class);
		return transmit(cmd.create(pinInfo.getReference()));
	}

	/**
	 * Provide the cleartext PIN (password) as data to the verify command.
	 * Depending on the PinInfo this method may encode and format the password
	 * in any way.
	 * 
	 * @param secret
	 * @return
	 * @throws CardApplicationException
	 */
	protected ResponseAPDU cmdVerify(IPinInfo pinInfo, Secret secret)
			throws CardApplicationException {
		IPinCodec pinCodec = pinInfo.getPinCodec();
		byte[] data;
		try {
			data = pinCodec.encode(secret.getChars());
		} catch (GeneralSecurityException e) {
			throw new CardApplicationException(e);
		}
		ICmdVerify cmd = getCommand(ICmdVerify.class);
		ResponseAPDU rsp = sendRequest(cmd,
				cmd.create(pinInfo.getReference(), data));
		// OK if no exception
		setVerifiedPinInfo(pinInfo);
		return rsp;
	}

	protected ResponseAPDU cmdVerifySpe(IPinInfo pinInfo, IMessage message)
			throws CardApplicationException {
		IPinCodec pinCodec = pinInfo.getPinCodec();
		RequestAPDU request = getCommand(ICmdVerify.class).create(
				pinInfo.getReference(), pinCodec.getTemplate());
		// send the RequestAPDU directly (no resends etc.)
		ResponseAPDU response = getPinEntryApplication().sendVerifyRequest(
				request, pinInfo.getPinCodec(), message);
		// The pin pad's response bypasses sendRequest, so the product's check is called here by
		// hand; without it a rejected PIN would still be recorded as verified below.
		getCardProduct().checkResponse(request, response);
		// ok to arrive here
		setVerifiedPinInfo(pinInfo);
		return response;
	}

	protected Collection<ICardHolderCertificate> createCardHolderCertificates(
			Collection<CardApplicationBinding> bindings) {
		List<ICardHolderCertificate> chcs = new ArrayList<ICardHolderCertificate>(
				bindings.size());
		for (CardApplicationBinding binding : bindings) {
			CardHolderCertificate cardHolderCertificate = CardHolderCertificate
					.create(getCardProduct(), getCardConnection(),
							binding.getCardHolderCertificateInfo());
			// Certificates that cannot be created or that the product rejects are skipped
			// silently, so the result may be shorter than the bindings, or empty.
			if (cardHolderCertificate == null
					|| !(getCardProduct()
							.acceptCardHolderCertificate(cardHolderCertificate))) {
				// not accepted by product
				continue;
			}
			chcs.add(cardHolderCertificate);
		}
		return chcs;
	}

	public CardFileSelector getApplicationPath() {
		return this.applicationPath;
	}

	protected CardFileSelector getAuthenticationPath() {
		if (getAuthenticationPinInfo() == null) {
			// no pin required
			return null;
		}
		return getAuthenticationPinInfo().getDirectory();
	}

	/**
	 * @return build a prompt for user interaction.
	 */
	protected IMessage getAuthenticationPrompt(String messageCode,
			String template, ICard card, IPinInfo pinInfo,
			IX509PublicKeyCertificate certificate, boolean extended) {
		IMessage prompt = CardApplicationTools.getAuthenticationPrompt(card,
				pinInfo, certificate, extended);
		// Without a custom template the default prompt is returned unchanged. With one, a template
		// that fails to evaluate is shown as its raw text rather than failing authentication.
		if (StringTools.isEmpty(template)) {
			return prompt;
		}
		IStringEvaluator evaluator = TemplateEvaluator.get();
		Args args = Args.create();
		String text;
		try {
			String readerLabel = card.getCardTerminal().getName();
			String pinLabel = pinInfo.getLabel();
			String subjectLabel = CertificateTools
					.getSubjectLabel(certificate);
			String usageLabel = CertificateTools.getUsageLabel(certificate);
			String restrictionLabel = CertificateTools
					.getRestrictionLabel(certificate);
			ArgTools.putPath(args, "prompt.default", prompt);
			ArgTools.putPath(args, "prompt.cardreader", readerLabel);
			ArgTools.putPath(args, "prompt.pin", pinLabel);
			ArgTools.putPath(args, "prompt.subject", subjectLabel);
			ArgTools.putPath(args, "prompt.usage", usageLabel);
			ArgTools.putPath(args, "prompt.restriction", restrictionLabel);
			// The template can refer to prompt.default, prompt.cardreader, prompt.pin,
			// prompt.subject, prompt.usage and prompt.restriction.
			text = (String) evaluator.evaluate(template, args);
		} catch (EvaluationException e) {
			text = template;
		}
		return MessageTools.createMessage(messageCode, text, new Object[] {
				this, pinInfo, certificate });

	}

	protected abstract IPinInfo getAuthenticationPinInfo();

	protected IMessage getAuthenticationPromptExpanded(boolean extended) {
		return getAuthenticationPrompt(getMsgPromptCodeAuthentication(),
				getAuthenticationPrompt(), getCard(),
				getAuthenticationPinInfo(), null, extended);
	}

	protected List<CardApplicationBinding> getBindings() {
		return getCardApplicationInfo().getBindings();
	}

	public ICardApplicationInfo getCardApplicationInfo() {
		return cardApplicationInfo;
	}

	/**
	 * @return the type of card application implemented here.
	 */
	abstract protected Class<? extends ICardApplication> getCardApplicationType();

	/**
	 * @return the cardOperatingSystem to be used by the application.
	 */
	protected ICardOperatingSystem getCardOperatingSystem() {
		return getCardProduct().getCardOperatingSystem();
	}

	/**
	 * @return the product object of the terminal connected to
	 */
	protected ICardTerminalProduct getCardTerminalProduct() {
		return CardTerminalTools.getCardTerminalProduct(getCardConnection());
	}

	protected <T extends ICommand> T getCommand(Class<T> type) {
		return getCardOperatingSystem().getCommand(type);
	}

	protected CardFileSelector getCurrentDf() {
		return getConnectionState().getCurrentDf();
	}

	protected CardFileInfo getCurrentDfFileInfo() {
		return getConnectionState().getCurrentDfFileInfo();
	}

	protected CardFileSelector getCurrentEf() {
		return getConnectionState().getCurrentEf();
	}

	protected CardFileInfo getCurrentEfFileInfo() {
		return getConnectionState().getCurrentEfFileInfo();
	}

	protected CardFileSelector getDefaultApplicationPath() {
		return null;
	}

	/**
	 * @return the list of all pin objects available for the card.
	 */
	protected Collection<IPinInfo> getDefaultPinInfos() {
		return getCardInfo().getPinInfos();
	}

	protected int getDefaultRestrictionCount() {
		return -1;
	}

	protected IFileSystemApplication getFileSystem()
			throws CardApplicationException {
		return getCardProduct().createCardApplication(getCardConnection(),
				IFileSystemApplication.class);
	}

	protected IMessage getMessage(String code, Object... args) {
		// the product's message bundle is tried first, if it defines a
		// pattern for the code
		if (getCardProduct() instanceof IMessageBundleSupport) {
			IMessage message = ((IMessageBundleSupport) getCardProduct())
					.getMessageBundle().getMessage(code, args);
			// A message whose pattern is null means the product bundle has no entry for this code,
			// so the application's own bundle is used instead.
			if (message.getPattern() != null) {
				return message;
			}
		}
		return getMessageBundle().getMessage(code, args);
	}

	protected IMessageBundle getMessageBundle() {
		return Msg;
	}

	protected String getMsgPromptCodeAuthentication() {
		return getMsgPromptCodePrefix() + ".activity.enterPin";
	}

	abstract protected String getMsgPromptCodePrefix();

	protected IPinEntryApplication getPinEntryApplication()
			throws CardApplicationException {
		// Created lazily once and then cached for the lifetime of this instance.
		if (pinEntryApplication == null) {
			pinEntryApplication = CardTerminalTools.getCardTerminalProduct(
					getCardConnection()).createCardApplication(
					getCardConnection(), IPinEntryApplication.class);
		}
		return pinEntryApplication;
	}

	public int getRestrictionCount() {
		if (restrictionCount == null) {
			return getDefaultRestrictionCount();
		} else {
			return restrictionCount;
		}
	}

	public Collection<IPinInfo> getSupportedPinInfos() {
		return this.supportedPinInfos;
	}

	protected IPinInfo getVerifiedPinInfo() {
		return getConnectionState().getVerifiedPinInfo();
	}

	/**
	 * Initialize the application instance if necessary.
	 * 
	 */
	@PostConstruct
	public void initialize() throws CardApplicationException {
		// Extended APDU support is taken from the card info on every initialization, overwriting
		// any earlier setExtendedApdu call.
		setExtendedApdu(getCardInfo().supportsExtendedApdu());
		initializePinInfos();
		initializeApplicationPath();
		// the connection state is initialized only once
		if (!getConnectionState().isInitialized()) {
			getConnectionState().setInitialized(true);
			// this is the initial reset
			reset();
		}
		if (Log.isLoggable(Level.TRACE)) {
			Log.log(Level.TRACE, this + " created");
		}
	}

	protected void initializeApplicationPath() throws CardApplicationException {
		String cardPathId = ElementTools.getString(getConfiguration(),
				"directory", null);
		// An explicit "directory" that the card info does not know makes the application
		// unavailable. Without a configured directory the default path is used, which may be null.
		if (!StringTools.isEmpty(cardPathId)) {
			CardFileSelector path = getCardInfo().lookupFileSelector(cardPathId);
			if (path == null) {
				// propagate error i.e. application is unavailable
				throw new CardApplicationException("card file " + cardPathId
						+ " not found");
			}
			setApplicationPath(path);
		} else {
			setApplicationPath(getDefaultApplicationPath());
		}
	}

	/**
	 * initialize the application specific definition of pin objects used.
	 * <p>
	 * Correct initialization is of importance here. The {@link IPinInfo} object
	 * is used as the key to remember the state of the pin (i.e. verified).
	 * 
	 * @throws CardApplicationException
	 */
	protected void initializePinInfos() throws CardApplicationException {
		IElement eSupportedKeys = ElementTools.getElement(getConfiguration(),
				"pins");
		// If a "pins" node is present, every listed pin must resolve on the card, otherwise
		// initialization fails. Pins are resolved from the element text first, then from the "ref"
		// attribute.
		if (eSupportedKeys != null) {
			// if there is a pins node, we require it to be
			// valid... every pin referenced must be known to the card
			supportedPinInfos = new ArrayList<IPinInfo>();
			for (Iterator iter = eSupportedKeys.elementIterator("pin"); iter
					.hasNext();) {
				IElement ePin = (IElement) iter.next();
				String refId = ePin.getText();
				if (StringTools.isEmpty(refId)) {
					refId = ePin.attributeValue("ref", null);
				}
				// The card's own IPinInfo instances are stored because isVerified compares them
				// with equals against the verified pin.
				IPinInfo pinInfo = getCardInfo().lookupPinInfo(refId);
				if (pinInfo == null) {
					// propagate error i.e. application is unavailable
					throw new CardApplicationException("pin " + refId
							+ " not found");
				}
				supportedPinInfos.add(pinInfo);
			}
		} else {
			// we simply use all pins known to card
			supportedPinInfos = getDefaultPinInfos();
		}
	}

	/**
	 * Whether extended length APDUs should be used.
	 * 
	 * @return <code>true</code> if extended length APDUs should be used.
	 * 
	 */
	public boolean isExtendedApdu() {
		return extendedApdu;
	}

	protected boolean isVerified(IPinInfo pinInfo) {
		if (pinInfo == null) {
			return false;
		}
		// Only one PIN is remembered as verified per connection, so verifying a second PIN makes
		// this return false for the first.
		return pinInfo.equals(getVerifiedPinInfo());
	}

	/**
	 * Let the user enter a new password using a password provider.
	 * 
	 * @param title
	 * @param message
	 * @return
	 * @throws CardAuthenticationException
	 */
	protected Secret queryPin(IMessage title, IMessage message)
			throws CardAuthenticationException {
		IPasswordProvider pp = getPasswordProvider();
		if (pp == null) {
			// try systems directly associated gui support for password reading
			pp = SecurityEnvironment.get().getPasswordProvider();
		}
		if (pp == null) {
			String msg = Msg
					.getString("CardApplicationAdapter.Error.AuthenticationNoDialog");
			throw new CardAuthenticationFailedException(msg);
		}
		if (pp instanceof IPrompter) {
			((IPrompter) pp).setTitle(title);
			((IPrompter) pp).setMessage(message);
		}
		try {
			Secret password = pp.getPassword();
			// A null or empty password is treated as the user cancelling, not as an empty PIN.
			if (CryptoTools.isEmpty(password)) {
				throw new CardAuthenticationCanceledException();
			}
			return password;
		} finally {
			// Only the message is cleared afterwards; the title stays set on the shared prompter.
			if (pp instanceof IPrompter) {
				((IPrompter) pp).setMessage(null);
			}
		}
	}

	/**
	 * Send a APDU to the card and check the response.
	 * 
	 * @param cmd
	 *            The command in use (if available)
	 * @param request
	 * @return The response APDU from card
	 * @throws CardApplicationException
	 */
	protected ResponseAPDU sendRequest(ICommand cmd, RequestAPDU request)
			throws CardApplicationException {
		// Extended length is only ever added here, never removed: a request already marked
		// extended stays extended even if this application has extended APDUs switched off.
		request.setExtendedApdu(request.isExtendedApdu() || isExtendedApdu());
		ResponseAPDU response = transmit(request);
		// The product's check runs on every response, so a status word it rejects surfaces as an
		// exception and callers treat a normal return as success.
		getCardProduct().checkResponse(request, response);
		return response;
	}

	public void setApplicationPath(CardFileSelector applicationPath) {
		this.applicationPath = applicationPath;
	}

	public void setCardApplicationInfo(ICardApplicationInfo cardApplicationInfo) {
		this.cardApplicationInfo = cardApplicationInfo;
	}

	protected void setCurrentDf(CardFileSelector df, CardFileInfo dfFileInfo) {
		getConnectionState().setCurrentDf(df, dfFileInfo);
	}

	protected void setCurrentEf(CardFileSelector ef, CardFileInfo efFileInfo) {
		getConnectionState().setCurrentEf(ef, efFileInfo);
	}

	/**
	 * Whether to use extended length APDUs.
	 * 
	 * @param extendedApdu
	 *            <code>true</code> if extended length APDUs should be used.
	 */
	public void setExtendedApdu(boolean extendedApdu) {
		this.extendedApdu = extendedApdu;
	}

	/**
	 * Set the restriction count of the card application. It may be set only
	 * once.
	 * 
	 * @param restrictionCount
	 *            the restrictionCount to set
	 */
	public void setRestrictionCount(int restrictionCount) {
		// A second call throws, even with the same value. Until it is set, the default of -1
		// applies.
		if (this.restrictionCount != null) {
			throw new IllegalStateException("already set");
		}
		this.restrictionCount = restrictionCount;
	}

	protected void setVerifiedPinInfo(IPinInfo pinInfo) {
		getConnectionState().setVerifiedPinInfo(pinInfo);
	}

	@Override
	public String toString() {
		return this.getClass().getName() + " @ "
				+ StringTools.safeString(getCardConnection());
	}

	/**
	 * Send a APDU to the card using the current card transmitter.
	 * 
	 * @param request
	 *            The request APDU
	 * @return The response APDU from card
	 * @throws CardApplicationException
	 */
	protected ResponseAPDU transmit(RequestAPDU request)
			throws CardApplicationException {
		try {
			return getCardTransmitter().transmit(request);
		} catch (Exception e) {
			throw CardApplicationException.create(e);
		}
	}
}
