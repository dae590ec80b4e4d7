/*
 * Resets a blocked PIN with RESET RETRY COUNTER. The command carries the resetting code and,
 * unless the resetting PIN is marked counter-only, a new PIN. resetCredential begins a transaction
 * and then picks a path: the PIN pad path sends templates that the terminal fills, while the
 * dialog path asks for the codes and encodes them itself. Both paths select the PIN's directory
 * before the command. Both take the resetting codec from the resetting PIN's info when there is
 * one, else from the PIN's own codec.
 */
package de.obvara.security.smartcard.app.common;

import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.card.ResponseAPDU;
import de.obvara.security.smartcard.common.IPinCodec;
import de.obvara.security.smartcard.model.ICardApplication;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.model.app.CardAuthenticationFailedException;
import de.obvara.security.smartcard.model.app.SpeRequiredException;
import de.obvara.security.smartcard.model.cmd.ICmdResetRetryCounter;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.lang.LangTools;
import de.obvara.tools.message.IMessage;

import java.security.GeneralSecurityException;

/**
 * Resets a blocked PIN with its resetting PIN (PUK): RESET RETRY COUNTER, with the PIN pad or
 * with dialogs.
 */
public abstract class AbstractResetCredentialApp extends AbstractCredentialApp {

	protected AbstractResetCredentialApp() {
		super();
	}

	/**
	 * Resets with dialogs: the resetting PIN and (unless only the counter is reset) the new PIN.
	 */
	protected void basicResetCredentialGui() throws CardApplicationException {
		// The resetting PIN info may be null; then the PIN's own codec encodes the resetting code
		// and the prompt gets a null label.
		IPinInfo resettingPinInfo = getPinInfo().getResettingPinInfo();
		IPinCodec resettingCodec = resettingPinInfo == null ? getPinInfo().getPinCodec()
				: resettingPinInfo.getPinCodec();
		Secret puk = queryPin(getMessage("AbstractResetCredentialApp.puk.title"), //$NON-NLS-1$
				getMessage("AbstractResetCredentialApp.puk.prompt", getCard().getCardTerminal().getName(), //$NON-NLS-1$
						resettingPinInfo == null ? null : resettingPinInfo.getLabel()));
		// Selects the PIN's directory after the resetting PIN has been entered and before any
		// encoding or reset command.
		getFileSystem().selectDf(getPinInfo().getDirectory(), false);
		try {
			byte[] resettingCode = resettingCodec.encode(puk.getChars());
			// Counter-only reset: the card only unblocks the PIN with the resetting code, and no
			// new PIN is asked for or sent.
			if (resettingPinInfo != null && resettingPinInfo.isResetRetryCounterOnly()) {
				cmdResetRetryCounter(getPinInfo().getReference(), resettingCode);
				return;
			}
			Secret newPin = queryPin(getMessage("AbstractResetCredentialApp.pinNew.title"), //$NON-NLS-1$
					getMessage("AbstractResetCredentialApp.pinNew.prompt", getPinInfo().getLabel())); //$NON-NLS-1$
			Secret newPin2 = queryPin(getMessage("AbstractResetCredentialApp.pinRepeat.title"), //$NON-NLS-1$
					getMessage("AbstractResetCredentialApp.pinRepeat.prompt", getPinInfo().getLabel())); //$NON-NLS-1$
			// Both entries must match; on a mismatch the method fails with the change-credential
			// mismatch message before the reset command is sent.
			if (!LangTools.equals(newPin, newPin2)) {
				throw new CardAuthenticationFailedException(
						getMessage("AbstractChangeCredentialApp.error.PinMismatch").getString()); //$NON-NLS-1$
			}
			// The resetting code and the new PIN are each encoded with their own codec.
			cmdResetRetryCounter(getPinInfo().getReference(), resettingCode,
					getPinInfo().getPinCodec().encode(newPin.getChars()));
		} catch (GeneralSecurityException e) {
			// An encoding failure reaches the caller wrapped as a CardApplicationException.
			throw CardApplicationException.create(e);
		}
	}

	/**
	 * Resets with the PIN pad: the resetting PIN (and the new PIN) are entered on the terminal.
	 */
	protected void basicResetCredentialSpe() throws CardApplicationException {
		getFileSystem().selectDf(getPinInfo().getDirectory(), false);
		IPinInfo resettingPinInfo = getPinInfo().getResettingPinInfo();
		ICmdResetRetryCounter cmd = getCommand(ICmdResetRetryCounter.class);
		IPinCodec codec = resettingPinInfo == null ? getPinInfo().getPinCodec() : resettingPinInfo.getPinCodec();
		RequestAPDU request;
		IMessage[] prompts;
		// Counter-only reset: the request carries only the resetting code template, which is sent
		// as a verify request with a single prompt.
		if (resettingPinInfo != null && resettingPinInfo.isResetRetryCounterOnly()) {
			request = cmd.createWithResettingCode(getPinInfo().getReference(), codec.getTemplate());
			ResponseAPDU response = getPinEntryApplication().sendVerifyRequest(request, codec,
					getMessage("AbstractResetCredentialApp.puk.promptSPE", //$NON-NLS-1$
							getCard().getCardTerminal().getName(), resettingPinInfo.getLabel()));
			getCardProduct().checkResponse(request, response);
			return;
		}
		// Otherwise the request carries two templates, the resetting code and then the new PIN,
		// and the pad gets three prompts: the resetting PIN, the new PIN and its repetition.
		request = cmd.create(getPinInfo().getReference(), codec.getTemplate(), getPinInfo().getPinCodec().getTemplate());
		prompts = new IMessage[] {
				getMessage("AbstractResetCredentialApp.puk.promptSPE", getCard().getCardTerminal().getName(), //$NON-NLS-1$
						resettingPinInfo == null ? null : resettingPinInfo.getLabel()),
				getMessage("AbstractResetCredentialApp.pinNew.promptSPE", getPinInfo().getLabel()), //$NON-NLS-1$
				getMessage("AbstractResetCredentialApp.pinRepeat.promptSPE", getPinInfo().getLabel()) }; //$NON-NLS-1$
		ResponseAPDU response = getPinEntryApplication().sendModifyRequest(request, codec, true, prompts);
		getCardProduct().checkResponse(request, response);
	}

	@Override
	protected Class<? extends ICardApplication> getCardApplicationType() {
		return AbstractResetCredentialApp.class;
	}

	@Override
	protected String getMsgPromptCodePrefix() {
		return "ResetCredentialApp"; //$NON-NLS-1$
	}

	/**
	 * <code>true</code> when the PIN pad can do the reset.
	 */
	protected boolean isSpeSupported() throws CardApplicationException {
		// PIN pad use needs SPE not to be disabled and the pad to support PIN modify with this
		// PIN's codec; the resetting PIN's codec is not checked here.
		return !isDisableSPE() && getPinEntryApplication().supportsPinModify(getPinInfo().getPinCodec());
	}

	/**
	 * Resets the PIN (PIN pad when possible, dialogs otherwise).
	 */
	public void resetCredential() throws CardApplicationException {
		// A transaction is begun before either path is chosen.
		basicBeginTransaction();
		if (isSpeSupported()) {
			basicResetCredentialSpe();
		} else if (isEnforceSPE()) {
			throw new SpeRequiredException();
		} else {
			basicResetCredentialGui();
		}
	}
}
