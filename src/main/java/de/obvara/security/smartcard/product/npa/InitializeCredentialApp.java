/*
 * Sets a new nPA PIN through the reader's PIN pad without asking for the current PIN.
 * basicBeginTransaction opens PACE, with the CAN first when the eID PIN shows one retry.
 * initializeCredential then takes one of two paths. For QSig it terminates the PIN and its private
 * key and runs the inherited secure initialization; for eID it resets the PIN with new reference
 * data. Readers without secure entry get SpeRequiredException.
 */
package de.obvara.security.smartcard.product.npa;

import de.obvara.security.smartcard.app.common.AbstractInitializeCredentialApp;
import de.obvara.security.smartcard.app.common.IPinStateApplication;
import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.card.ResponseAPDU;
import de.obvara.security.smartcard.common.IPinCodec;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.model.app.SpeRequiredException;
import de.obvara.security.smartcard.model.cmd.ICmdResetRetryCounter;
import de.obvara.security.smartcard.model.cmd.ICmdTerminate;
import de.obvara.security.smartcard.os.npa.CmdTerminate;
import de.obvara.tools.message.IMessage;
import de.obvara.tr3110.pace.IPaceApplication;

/**
 * Secure initialization of a PIN using a card terminal PIN keypad.
 * 
 */
public class InitializeCredentialApp extends AbstractInitializeCredentialApp {
	@Override
	protected void basicBeginTransaction() throws CardApplicationException {
		// initialize credential means, establish secure channel first!
		String chat= null;
		byte[] dd = null;
		// QSig adds the CHAT OID and the signature-terminal description to the PACE step. The eID
		// branch leaves both null, and any other PIN id throws before the card is touched.
		if (CardProduct.PIN_QSIG.equals(getPinInfo().getId())) {
			chat = "0.4.0.127.0.7.3.1.2.3";
			dd = IPaceApplication.DD_SIGNATURE_TERMINAL;
		} else if (CardProduct.PIN_PIN.equals(getPinInfo().getId())) {
			// eID: prepare secure channel
		} else {
			// other PINs not supported
			throw new CardApplicationException("only QSig or eID PINs supported");
		}
		// if suspended, establish a PACE channel with the CAN first
		IPinInfo pinInfo = getCardInfo().lookupPinInfo(CardProduct.PIN_PIN);
		if (isPinSuspended(pinInfo)) {
			IPinInfo canInfo = getCardInfo().lookupPinInfo(CardProduct.PIN_CAN);
			NPATools.establishPaceChannel(getCardConnection(), canInfo, null, null, null);
		}
		// PACE is established with the PIN.PIN entry looked up above, in either branch, after the
		// optional CAN step.
		NPATools.establishPaceChannel(getCardConnection(), pinInfo, null, chat, dd);
		super.basicBeginTransaction();
	}
	
	protected void basicInitializeCredentialQSig() throws CardApplicationException {
		// terminate PIN
		getFileSystem().selectDf(getPinInfo().getDirectory(), false);
		// Order matters: select the DF, terminate the PIN, terminate key reference 0x84, then run
		// the inherited secure initialization.
		terminatePinQes();
		// terminate private key
		terminatePrKeyQes();
		super.basicInitializeCredentialSpe();
	}
	
	protected void basicInitializeCredentialSpePin() throws CardApplicationException {
		// for nPA ResetRetryCounter is used.
		getFileSystem().selectDf(getPinInfo().getDirectory(), false);
		IPinCodec pinCodec = getPinInfo().getPinCodec();
		ICmdResetRetryCounter command = getCommand(ICmdResetRetryCounter.class);
		RequestAPDU request = command.createWithNewReferenceData(getPinInfo().getReference(), pinCodec.getTemplate());
		// isEnterCurrentPin is overridden to false and getMsgPrompts ignores its flag, so this
		// request only prompts for the new PIN and its repetition.
		ResponseAPDU response = getPinEntryApplication().sendModifyRequest(request, pinCodec, isEnterCurrentPin(),
				getMsgPrompts(false));
		getCardProduct().checkResponse(request, response);
	}

	@Override
	protected IMessage[] getMsgPrompts(boolean supportsChangeReferenceDataIndirect) throws CardApplicationException {
		// The flag is ignored: both prompts are built with true regardless of indirect support.
		return new IMessage[] { getMsgPromptNew(true), getMsgPromptRepeat(true) };
	}
	
	@Override
	public void initializeCredential() throws CardApplicationException {
		if (isSpeSupported()) {
			basicBeginTransaction();
			if (CardProduct.PIN_QSIG.equals(getPinInfo().getId())) {
				basicInitializeCredentialQSig();
			} else {
				basicInitializeCredentialSpePin();
			}
		} else {
			throw new SpeRequiredException();
		}
	}

	/*
	 * The initializeCredential does not need the current PIN.
	 */
	@Override
	public boolean isEnterCurrentPin() {
		return false;
	}

	private boolean isPinSuspended(IPinInfo pinInfo) throws CardApplicationException {
		IPinStateApplication pinStateApp = getCardProduct().createCardApplication(getCardConnection(), IPinStateApplication.class);
		// Exactly one remaining retry counts as suspended, which triggers the CAN channel in
		// basicBeginTransaction.
		return pinStateApp.getPinState(pinInfo).getRetries() == 1;
	}


	private void terminatePinQes() throws CardApplicationException {
		// The cast assumes the command registered for ICmdTerminate is the nPA CmdTerminate, which
		// offers separate PIN and key termination.
		CmdTerminate command = (CmdTerminate) getCommand(ICmdTerminate.class);
		RequestAPDU request = command.createTerminatePin(getPinInfo().getReference());
		sendRequest(command, request);
	}

	private void terminatePrKeyQes() throws CardApplicationException {
		CmdTerminate command = (CmdTerminate) getCommand(ICmdTerminate.class);
		RequestAPDU request = command.createTerminateKey(0x84);
		sendRequest(command, request);
	}

}
