package de.obvara.security.smartcard.app.common;

import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.card.ResponseAPDU;
import de.obvara.security.smartcard.common.IPinCodec;
import de.obvara.security.smartcard.model.ICardApplication;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.model.app.CardAuthenticationFailedException;
import de.obvara.security.smartcard.model.app.CardStatusCodeException;
import de.obvara.security.smartcard.model.app.SpeRequiredException;
import de.obvara.security.smartcard.model.cmd.ICmdChangeReferenceData;
import de.obvara.tools.crypto.CryptoTools;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.lang.LangTools;
import de.obvara.tools.message.IMessage;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.util.ArrayList;
import java.util.List;

/**
 * Common implementation of a manipulation application used for changing a card
 * credential.
 * 
 * 
 */
public abstract class AbstractChangeCredentialApp extends AbstractCredentialApp
		implements IChangeCredentialApplication {

	final static private IMessageBundle Msg = PACKAGE.Messages;

	final static private ILogger Log = PACKAGE.Log;

	private boolean sameValueForAllPins = false;

	private Secret oldPin;

	private Secret newPin;

	private boolean enterCurrentPin = true;

	/**
	 * 
	 * @throws CardApplicationException
	 */
	protected void basicChangeCredentialGui() throws CardApplicationException {

		// The old PIN is asked only once and reused for every PIN when all PINs are set to the
		// same value, so they must already share that old value.
		Secret oldPin = queryPin(getMsgTitleOld(false),
				getMsgPromptOld(false));
		Secret newPin = queryPin(getMsgTitleNew(false),
				getMsgPromptNew(false));
		Secret newPin2 = queryPin(getMsgTitleRepeat(false),
				getMsgPromptRepeat(false));
		// Comparison goes through LangTools, which accepts null values, so two cancelled or empty
		// entries still count as a match.
		if (!LangTools.equals(newPin, newPin2)) {
			throw new CardAuthenticationFailedException(getMessage(
					"AbstractChangeCredentialApp.error.PinMismatch") //$NON-NLS-1$
					.getString());
		}
		// This loop leaves the last supported PIN info selected after it finishes, replacing
		// whatever was selected before.
		if (isSameValueForAllPins()) {
			for (IPinInfo pinInfo : getSupportedPinInfos()) {
				setPinInfo(pinInfo);
				Log.log(Level.INFO,
						"set all pins to same value, changing pin " //$NON-NLS-1$
								+ getPinInfo().getLabel());
				basicChangeCredentialLiteral(oldPin, newPin);
			}
		} else {
			basicChangeCredentialLiteral(oldPin, newPin);
		}
	}

	/**
	 * 
	 * @param oldPin
	 * @param newPin
	 * @throws CardApplicationException
	 */
	protected void basicChangeCredentialLiteral(Secret oldPin, Secret newPin)
			throws CardApplicationException {
		// The PIN's directory is selected first because the reference used by verify and change is
		// resolved relative to the current DF.
		getFileSystem().selectDf(getPinInfo().getDirectory(), false);
		// Verification is skipped when the PIN is already verified, so the old PIN is not sent to
		// the card again.
		if (!isVerified(getPinInfo())) {
			try {
				cmdVerify(getPinInfo(), oldPin);
			} catch (CardStatusCodeException e) {
				int sw1 = e.getSw1();
				int sw2 = e.getSw2();
				// These three status words are tolerated so that the change command itself runs
				// and the card reports any real failure; all other status codes abort the change.
				if ((sw1 == 0x69) && (sw2 == 0x84)) {
					// no further info about the cause for failure
				} else if ((sw1 == 0x69) & (sw2 == 0x85)) {
					// no previous PIN for changing PIN has been set
				} else if ((sw1 == 0x6a) && (sw2 == 0x80)) {
					// PIN has length 0 or is otherwise out of bounds
				} else {
					throw e;
				}
			}
		}
		// In explicit mode the card accepts only the new value because the old one was just
		// verified; otherwise both old and new values go into the command.
		if (getCommand(ICmdChangeReferenceData.class).isExplicitModeSupported()) {
			cmdChangeCredential(getPinInfo(), newPin);
		} else {
			cmdChangeCredential(getPinInfo(), getPinInfo().getPinCodec(),
					oldPin, newPin);
		}
	}

	/**
	 * 
	 * @throws CardApplicationException
	 */
	protected void basicChangeCredentialSpe() throws CardApplicationException {
		// Secure PIN entry: the PIN pad fills the template fields, so no PIN value passes through
		// this code.
		getFileSystem().selectDf(getPinInfo().getDirectory(), false);
		IPinCodec codec = getPinInfo().getPinCodec();
		ICmdChangeReferenceData cmd = getCommand(ICmdChangeReferenceData.class);
		final RequestAPDU requestAPDU;
		// With the current PIN required, the APDU carries two templates (old, new); otherwise it
		// carries only the new one.
		if (isEnterCurrentPin()) {
			requestAPDU = cmd.create(getPinInfo().getReference(),
					codec.getTemplate(), codec.getTemplate());
		} else {
			requestAPDU = cmd.create(getPinInfo().getReference(),
					codec.getTemplate());
		}
		// The indirect flag decides how many prompts the reader receives (see getMsgPrompts).
		boolean indirect = getPinEntryApplication().supportsPinModifyIndirect(
				getPinInfo().getPinCodec());
		ResponseAPDU response = getPinEntryApplication().sendModifyRequest(
				requestAPDU, codec, isEnterCurrentPin(),
				getMsgPrompts(indirect));
		getCardProduct().checkResponse(requestAPDU, response);
	}

	/**
	 * 
	 * @throws CardApplicationException
	 */
	@Override
	public void changeCredential() throws CardApplicationException {
		// The transaction begins before any card access; it is not ended here.
		basicBeginTransaction();
		// The mode is chosen in this order: preset new PIN, then PIN pad, then GUI dialog. A
		// preset new PIN always bypasses the PIN pad.
		if (!CryptoTools.isEmpty(getNewPin())) {
			if (isSameValueForAllPins()) {
				for (IPinInfo pinInfo : getSupportedPinInfos()) {
					setPinInfo(pinInfo);
					Log.log(Level.INFO,
							"set all pins to same value, changing pin " //$NON-NLS-1$
									+ getPinInfo().getLabel());
					basicChangeCredentialLiteral(getOldPin(), getNewPin());
				}
			} else {
				basicChangeCredentialLiteral(getOldPin(), getNewPin());
			}
		} else if (isSpeSupported()) {
			basicChangeCredentialSpe();
		} else {
			// SPE can be enforced but is still bypassed when all PINs share one value, because
			// isSpeSupported never allows SPE in that mode.
			if (isEnforceSPE() && !isSameValueForAllPins()) {
				throw new SpeRequiredException();
			}
			basicChangeCredentialGui();
		}

	}

	/**
	 * Keeps only PINs that are not fixed and whose current card state reports them as changeable;
	 * returns an empty array when none qualify.
	 */
	@Override
	protected IPinInfo[] filterPinInfos(IPinInfo[] pinInfos)
			throws CardApplicationException {
		List<IPinInfo> infos = new ArrayList<IPinInfo>();
		IPinStateApplication pinStateApplication = getCardProduct()
				.createCardApplication(getCardConnection(),
						IPinStateApplication.class);
		for (IPinInfo pinInfo : pinInfos) {
			// first exclude all fixed pins
			if (pinInfo.isFixed()) {
				continue;
			}
			// then check whether the pin state allows a change
			if (pinStateApplication.getPinState(pinInfo).isChangeable()) {
				infos.add(pinInfo);
			}
		}
		return infos.toArray(new IPinInfo[infos.size()]);
	}

	@Override
	protected Class<? extends ICardApplication> getCardApplicationType() {
		return IChangeCredentialApplication.class;
	}

	@Override
	protected IMessageBundle getMessageBundle() {
		return Msg;
	}

	@Override
	protected String getMsgPromptCodePrefix() {
		return "ChangeCredentialApp";
	}

	/**
	 * 
	 * @return The message implementation to be used when asking for the
	 *         transaction PIN in direct mode.
	 */
	protected IMessage getMsgPromptDirect() {
		String cardTerminalName = getCard().getCardTerminal().getName();
		String pinInfoName = getPinInfo().getLabel();
		IPinCodec codec = getPinInfo().getPinCodec();
		// Minimum and maximum length come from the codec, e.g. "4" and "8" for a codec allowing 4
		// to 8 characters.
		String minSize = String.valueOf(codec.getMinCharacters());
		String maxSize = String.valueOf(codec.getMaxCharacters());
		IMessage prompt = getMessage(
				"AbstractChangeCredentialApp.pinDirect.promptSPE", //$NON-NLS-1$
				cardTerminalName, pinInfoName, minSize, maxSize);
		// The localized text is wrapped with the authentication code and this app plus the PIN
		// info as arguments, so handlers can identify the context.
		return MessageTools.createMessage(getMsgPromptCodeAuthentication(),
				prompt.getString(), new Object[] { this, getPinInfo() });
	}

	/**
	 * 
	 * @param spe
	 *            Usage in SPE?
	 * @return The message implementation to be used when asking for the new
	 *         PIN.
	 */
	protected IMessage getMsgPromptNew(boolean spe) {
		String cardTerminalName = getCard().getCardTerminal().getName();
		String pinInfoName = getPinInfo().getLabel();
		IPinCodec codec = getPinInfo().getPinCodec();
		String minSize = String.valueOf(codec.getMinCharacters());
		String maxSize = String.valueOf(codec.getMaxCharacters());
		IMessage prompt;
		if (spe) {
			prompt = getMessage("AbstractChangeCredentialApp.pinNew.promptSPE", //$NON-NLS-1$
					cardTerminalName, pinInfoName, minSize, maxSize);
		} else {
			prompt = getMessage("AbstractChangeCredentialApp.pinNew.promptGUI",
					cardTerminalName, pinInfoName, minSize, maxSize);
		}
		return MessageTools.createMessage(getMsgPromptCodeAuthentication(),
				prompt.getString(), new Object[] { this, getPinInfo() });
	}

	/**
	 * 
	 * @param spe
	 *            Usage in SPE?
	 * @return The message implementation to be used when asking for the old PIN
	 */
	protected IMessage getMsgPromptOld(boolean spe) {
		String cardTerminalName = getCard().getCardTerminal().getName();
		String pinInfoName = getPinInfo().getLabel();
		IMessage prompt;
		if (spe) {
			prompt = getMessage("AbstractChangeCredentialApp.pinOld.promptSPE",
					cardTerminalName, pinInfoName);
		} else {
			prompt = getMessage("AbstractChangeCredentialApp.pinOld.promptGUI",
					cardTerminalName, pinInfoName);
		}
		return MessageTools.createMessage(getMsgPromptCodeAuthentication(),
				prompt.getString(), new Object[] { this, getPinInfo() });
	}

	/**
	 * 
	 * @param spe
	 *            Usage in SPE?
	 * @return The message implementation to be used when asking for the repeat
	 *         PIN.
	 */
	protected IMessage getMsgPromptRepeat(boolean spe) {
		String cardTerminalName = getCard().getCardTerminal().getName();
		String pinInfoName = getPinInfo().getLabel();
		IMessage prompt;
		if (spe) {
			prompt = getMessage(
					"AbstractChangeCredentialApp.pinRepeat.promptSPE", //$NON-NLS-1$
					cardTerminalName, pinInfoName);
		} else {
			prompt = getMessage(
					"AbstractChangeCredentialApp.pinRepeat.promptGUI",//$NON-NLS-1$
					cardTerminalName, pinInfoName);
		}
		return MessageTools.createMessage(getMsgPromptCodeAuthentication(),
				prompt.getString(), new Object[] { this, getPinInfo() });
	}

	/**
	 * 
	 * @param indirect
	 *            Is this SPE indirect mode?
	 * @return An array of message implementations to be used when asking for
	 *         PINs
	 * @throws CardApplicationException
	 */
	protected IMessage[] getMsgPrompts(boolean indirect)
			throws CardApplicationException {
		// Indirect mode gives one prompt per entry (optional old, new, repeat); direct mode gives
		// a single prompt covering the whole entry.
		ArrayList<IMessage> promptA = new ArrayList<IMessage>(3);
		if (indirect) {
			if (isEnterCurrentPin()) {
				promptA.add(getMsgPromptOld(true));
			}
			promptA.add(getMsgPromptNew(true));
			promptA.add(getMsgPromptRepeat(true));
		} else {
			if (isEnterCurrentPin()) {
				promptA.add(getMsgPromptDirect());
			} else {
				promptA.add(getMsgPromptNew(true));
			}
		}
		return promptA.toArray(new IMessage[promptA.size()]);
	}

	/**
	 * 
	 * @param spe
	 *            Usage in SPE?
	 * @return The message implementation to be used when asking for PIN.
	 */
	protected IMessage getMsgTitleNew(boolean spe) {
		return getMessage("AbstractChangeCredentialApp.pinNew.title");//$NON-NLS-1$
	}

	/**
	 * 
	 * @param spe
	 *            Usage in SPE?
	 * @return The message implementation to be used when asking for old PIN.
	 */
	protected IMessage getMsgTitleOld(boolean spe) {
		return getMessage("AbstractChangeCredentialApp.pinOld.title");//$NON-NLS-1$
	}

	/**
	 * 
	 * @param spe
	 * @return The message implementation to be used when asking for repeat PIN.
	 */
	protected IMessage getMsgTitleRepeat(boolean spe) {
		// Unlike the other titles, this one is read from this class's own bundle rather than
		// through getMessage.
		return Msg.getMessage("AbstractChangeCredentialApp.pinRepeat.title");//$NON-NLS-1$
	}

	public Secret getNewPin() {
		return newPin;
	}

	public Secret getOldPin() {
		return oldPin;
	}

	public boolean isEnterCurrentPin() {
		return enterCurrentPin;
	}

	@Override
	public boolean isSameValueForAllPins() {
		return sameValueForAllPins;
	}

	/**
	 * 
	 * @return true if the PIN can be changed using the pin entry device
	 * @throws CardApplicationException
	 */
	protected boolean isSpeSupported() throws CardApplicationException {
		// SPE is never used to set all PINs to one value, because the PIN pad would enter the
		// value separately for each PIN.
		return getPinEntryApplication()
				.supportsPinModify(getPinInfo().getPinCodec())
				&& !isDisableSPE() && !isSameValueForAllPins();
	}

	public void setEnterCurrentPin(boolean enterCurrentPin) {
		this.enterCurrentPin = enterCurrentPin;
	}

	@Override
	public void setNewPin(Secret newPin) {
		this.newPin = newPin;
	}

	@Override
	public void setOldPin(Secret oldPin) {
		this.oldPin = oldPin;
	}

	@Override
	public void setSameValueForAllPins(boolean sameValueForAllPins) {
		this.sameValueForAllPins = sameValueForAllPins;
	}
}
