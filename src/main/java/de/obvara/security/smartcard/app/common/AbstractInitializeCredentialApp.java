package de.obvara.security.smartcard.app.common;

import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.card.ResponseAPDU;
import de.obvara.security.smartcard.common.CommonPinCodec;
import de.obvara.security.smartcard.model.ICardApplication;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.model.app.SpeRequiredException;
import de.obvara.security.smartcard.model.cmd.ICmdChangeReferenceData;
import de.obvara.tools.crypto.CryptoTools;
import de.obvara.tools.crypto.Secret;

import java.security.GeneralSecurityException;

/**
 * Sets a PIN for the first time: replaces the transport PIN (the static transport value, or
 * one the user enters) by a new PIN.
 */
public abstract class AbstractInitializeCredentialApp extends AbstractChangeCredentialApp {

	protected AbstractInitializeCredentialApp() {
		super();
	}

	/**
	 * Initializes with secure PIN entry: the PIN pad fills the new PIN (and the transport PIN
	 * unless a static one is known).
	 */
	protected void basicInitializeCredentialSpe() throws CardApplicationException {
		getFileSystem().selectDf(getPinInfo().getDirectory(), false);
		CommonPinCodec transportCodec = getTransportPinCodec();
		char[] transportPin = getTransportPinStatic();
		ICmdChangeReferenceData cmd = getCommand(ICmdChangeReferenceData.class);
		byte[] oldBlock;
		// The user enters the current (transport) PIN on the pad only when no static one is known
		// and entering it is configured.
		boolean enterCurrent = transportPin == null && isEnterCurrentPin();
		if (transportPin != null) {
			// An empty static transport PIN sends the bare template; a non-empty one is encoded
			// here and never typed on the pad.
			oldBlock = transportPin.length == 0 ? transportCodec.getTemplate() : encodeUnchecked(transportCodec, transportPin);
		} else {
			oldBlock = transportCodec.getTemplate();
		}
		// The old-PIN block is sent whenever a transport PIN is known or the current PIN is to be
		// entered; otherwise only the new PIN's template goes.
		RequestAPDU request = isEnterCurrentPin() || transportPin != null
				? cmd.create(getPinInfo().getReference(), oldBlock, getPinInfo().getPinCodec().getTemplate())
				: cmd.create(getPinInfo().getReference(), getPinInfo().getPinCodec().getTemplate());
		// The transport codec sets the pad's input; the prompts depend on whether the pad supports
		// indirect modify for that codec.
		ResponseAPDU response = getPinEntryApplication().sendModifyRequest(request, transportCodec, enterCurrent,
				getMsgPrompts(getPinEntryApplication().supportsPinModifyIndirect(transportCodec)));
		getCardProduct().checkResponse(request, response);
	}

	private byte[] encodeUnchecked(CommonPinCodec codec, char[] pin) throws CardApplicationException {
		try {
			return codec.encode(pin);
		} catch (GeneralSecurityException e) {
			throw CardApplicationException.create(e);
		}
	}

	@Override
	protected Class<? extends ICardApplication> getCardApplicationType() {
		return AbstractInitializeCredentialApp.class;
	}

	@Override
	protected String getMsgPromptCodePrefix() {
		return "InitializeCredentialApp"; //$NON-NLS-1$
	}

	/**
	 * The codec for the transport PIN (a copy of the PIN's codec).
	 */
	protected CommonPinCodec getTransportPinCodec() throws CardApplicationException {
		// Cloned so that changes to the transport codec do not touch the PIN's own codec.
		return (CommonPinCodec) getPinInfo().getPinCodec().clone();
	}

	/**
	 * The transport PIN when it is fixed for the card type, else <code>null</code>.
	 */
	protected char[] getTransportPinStatic() throws CardApplicationException {
		return getPinInfo().getTransportValue();
	}

	/**
	 * Replaces the transport PIN by the new PIN (preset, entered on the PIN pad or in a
	 * dialog).
	 */
	public void initializeCredential() throws CardApplicationException {
		basicBeginTransaction();
		// A preset new PIN skips both pad and dialogs.
		if (!CryptoTools.isEmpty(getNewPin())) {
			getFileSystem().selectDf(getPinInfo().getDirectory(), false);
			char[] transportPin = getTransportPinStatic();
			Secret oldPin = getOldPin();
			// A given old PIN wins; only an empty one falls back to the static transport PIN.
			if (CryptoTools.isEmpty(oldPin) && transportPin != null) {
				oldPin = Secret.hide(transportPin);
			}
			cmdChangeCredential(getPinInfo(), getTransportPinCodec(), oldPin, getNewPin());
		} else if (isSpeSupported()) {
			basicInitializeCredentialSpe();
		} else if (isEnforceSPE()) {
			// When secure entry is enforced this fails rather than falling back to dialogs.
			throw new SpeRequiredException();
		} else {
			basicChangeCredentialGui();
		}
	}
}
