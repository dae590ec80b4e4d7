/*
 * Changes the nPA QSig or eID PIN on a reader with secure PIN entry. The transaction first opens
 * the PACE channels the chosen PIN needs, then sends a change or reset command whose PIN fields
 * the reader fills in. changeCredential ties these steps together and throws SpeRequiredException
 * for readers without secure entry. The id of the current PIN info decides every branch.
 */
package de.obvara.security.smartcard.product.npa;

import de.obvara.security.smartcard.app.common.AbstractChangeCredentialApp;
import de.obvara.security.smartcard.app.common.IPinStateApplication;
import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.card.ResponseAPDU;
import de.obvara.security.smartcard.common.IPinCodec;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.model.app.SpeRequiredException;
import de.obvara.security.smartcard.model.cmd.ICmdChangeReferenceData;
import de.obvara.security.smartcard.model.cmd.ICmdResetRetryCounter;
import de.obvara.tr3110.pace.IPaceApplication;

/**
 * CardApplication to change a PIN in a secure way.
 * 
 * Change PIN with PACE, i.e. a secure entry on chip reader is required.
 * 
 */
public class ChangeCredentialApp extends AbstractChangeCredentialApp {
	@Override
	protected void basicBeginTransaction() throws CardApplicationException {
		String chat= null;
		byte[] dd = null;
		IPinInfo ccPinInfo = null;
		// For the QSig PIN, PACE runs with the CAN plus the given CHAT OID and the
		// signature-terminal description. For the eID PIN, PACE uses the PIN itself with no CHAT.
		if (CardProduct.PIN_QSIG.equals(getPinInfo().getId())) {
			chat = "0.4.0.127.0.7.3.1.2.3";
			dd = IPaceApplication.DD_SIGNATURE_TERMINAL;
			ccPinInfo = getCardInfo().lookupPinInfo(CardProduct.PIN_CAN);
		} else if (CardProduct.PIN_PIN.equals(getPinInfo().getId())) {
			ccPinInfo = getCardInfo().lookupPinInfo(CardProduct.PIN_PIN);
			if (isPinSuspended()) {
				// PIN suspended: establish a PACE channel with the CAN first
				IPinInfo canInfo = getCardInfo().lookupPinInfo(CardProduct.PIN_CAN);
				// The CAN channel is opened before the PIN channel below, so a suspended PIN (one
				// retry left, per isPinSuspended) is tried only after the CAN step.
				NPATools.establishPaceChannel(getCardConnection(), canInfo, null, null, null);
			}
		} else {
			// other PINs not supported
			throw new CardApplicationException("only QSig or eID PINs supported");
		}
		NPATools.establishPaceChannel(getCardConnection(), ccPinInfo, null, chat, dd);
		super.basicBeginTransaction();
	}

	/**
	 * Change the PIN for eID_AuthentisierungsPin.
	 */
	protected void basicChangeCredentialSpeEid() throws CardApplicationException {
		getFileSystem().selectDf(getPinInfo().getDirectory(), false);
		IPinCodec pinCodec = getPinInfo().getPinCodec();
		ICmdResetRetryCounter command = getCommand(ICmdResetRetryCounter.class);
		// The eID path uses RESET RETRY COUNTER with only new reference data, so the user is not
		// asked for the current PIN. The flag is set before the prompts are chosen.
		RequestAPDU request = command.createWithNewReferenceData(getPinInfo().getReference(), pinCodec.getTemplate());
		setEnterCurrentPin(false);
		boolean usePinModifyIndirect = getPinEntryApplication().supportsPinModifyIndirect(getPinInfo().getPinCodec());
		ResponseAPDU response = getPinEntryApplication().sendModifyRequest(request, pinCodec, isEnterCurrentPin(), getMsgPrompts(usePinModifyIndirect));
		getCardProduct().checkResponse(request, response);
	}

	/**
	 * Change the PIN for QualifizierteElektronischeSignatur.
	 */
	protected void basicChangeCredentialSpeQSig() throws CardApplicationException {
		getFileSystem().selectDf(getPinInfo().getDirectory(), false);
		IPinCodec pinCodec = getPinInfo().getPinCodec();
		ICmdChangeReferenceData command = getCommand(ICmdChangeReferenceData.class);
		// QSig uses CHANGE REFERENCE DATA with the codec template for both the old and the new
		// PIN, so the current PIN must be entered on the reader.
		RequestAPDU request = command.create(getPinInfo().getReference(), pinCodec.getTemplate(), pinCodec.getTemplate());
		setEnterCurrentPin(true);
		boolean usePinModifyIndirect = getPinEntryApplication().supportsPinModifyIndirect(getPinInfo().getPinCodec());
		ResponseAPDU response = getPinEntryApplication().sendModifyRequest(request, pinCodec, isEnterCurrentPin(), getMsgPrompts(usePinModifyIndirect));
		getCardProduct().checkResponse(request, response);
	}

	@Override
	public void changeCredential() throws CardApplicationException {
		if (isSpeSupported()) {
			basicBeginTransaction();
			if (CardProduct.PIN_QSIG.equals(getPinInfo().getId())) {
				basicChangeCredentialSpeQSig();
			} else {
				basicChangeCredentialSpeEid();
			}
		} else {
			throw new SpeRequiredException();
		}
	}

	private boolean isPinSuspended() throws CardApplicationException {
		IPinStateApplication pinStateApp = getCardProduct().createCardApplication(getCardConnection(), IPinStateApplication.class);
		// A state reporting exactly one retry counts as suspended; any other retry count does not.
		return pinStateApp.getPinState(getPinInfo()).getRetries() == 1;
	}
}
