package de.obvara.security.smartcard.app.common;

import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.card.ResponseAPDU;
import de.obvara.security.smartcard.common.IPinCodec;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.security.smartcard.model.app.CardApplicationAdapter;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.model.cmd.ICmdChangeReferenceData;
import de.obvara.security.smartcard.model.cmd.ICmdResetRetryCounter;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.message.IMessageBundle;

import java.security.GeneralSecurityException;

/**
 * Common implementation for applications manipulating a credential.
 * 
 * 
 */
abstract public class AbstractCredentialApp extends CardApplicationAdapter {

	final static private IMessageBundle Msg = PACKAGE.Messages;

	private IPinInfo pinInfo;

	/**
	 * Use {@link ICmdChangeReferenceData} to change the credential on a card.
	 * 
	 * @param pinInfo
	 *            The credential info to use for the command.
	 * @param pinCodec
	 *            The credential codec to use for the encoding.
	 * @param oldPin
	 *            The old credential.
	 * @param newPin
	 *            The new credential.
	 * @return Result of this command
	 * 
	 * @throws CardApplicationException
	 *             in case of a card communication problem
	 * 
	 */
	protected ResponseAPDU cmdChangeCredential(IPinInfo pinInfo,
			IPinCodec pinCodec, Secret oldPin, Secret newPin)
			throws CardApplicationException {
		byte[] oldValue;
		byte[] newValue;
		try {
			// Both values are encoded with the same codec before the command is built; an encoding
			// failure is rethrown as a CardApplicationException.
			oldValue = pinCodec.encode(oldPin.getChars());
			newValue = pinCodec.encode(newPin.getChars());
		} catch (GeneralSecurityException e) {
			throw CardApplicationException.create(e);
		}
		ICmdChangeReferenceData cmdChangeReferenceData = getCommand(ICmdChangeReferenceData.class);
		// The APDU carries both old and new reference data, so the card verifies the old value as
		// part of the change.
		RequestAPDU requestAPDU = cmdChangeReferenceData.create(
				pinInfo.getReference(), oldValue, newValue);
		return sendRequest(cmdChangeReferenceData, requestAPDU);
	}

	/**
	 * Use {@link ICmdChangeReferenceData} to set a new credential.
	 * 
	 * @param pinInfo
	 *            The credential info to use for the command.
	 * @param newPin
	 *            The new credential.
	 * @return Result of this command
	 * 
	 * @throws CardApplicationException
	 *             in case of a card communication problem
	 * 
	 */
	protected ResponseAPDU cmdChangeCredential(IPinInfo pinInfo, Secret newPin)
			throws CardApplicationException {
		IPinCodec pinCodec = pinInfo.getPinCodec();
		byte[] newValue;
		try {
			newValue = pinCodec.encode(newPin.getChars());
		} catch (GeneralSecurityException e) {
			throw CardApplicationException.create(e);
		}
		ICmdChangeReferenceData cmdChangeReferenceData = getCommand(ICmdChangeReferenceData.class);
		// Only the new value is sent; the card must already hold the verification state (explicit
		// mode).
		RequestAPDU requestAPDU = cmdChangeReferenceData.create(
				pinInfo.getReference(), newValue);
		return sendRequest(cmdChangeReferenceData, requestAPDU);
	}

	/**
	 * Use the {@link ICmdResetRetryCounter} to reset the credential counter.
	 * 
	 * @param reference
	 *            The reference to which the reset counter command is applied to
	 * @param resettingCode
	 *            A unblock code to use if necessary
	 * @return Result of this command
	 * 
	 * @throws CardApplicationException
	 *             in case of a card communication problem
	 * 
	 */
	protected ResponseAPDU cmdResetRetryCounter(int reference,
			byte[] resettingCode) throws CardApplicationException {
		ICmdResetRetryCounter cmdResetRetryCounter = getCommand(ICmdResetRetryCounter.class);
		RequestAPDU requestAPDU = cmdResetRetryCounter
				.createWithResettingCode(reference, resettingCode);
		return sendRequest(cmdResetRetryCounter, requestAPDU);
	}

	/**
	 * Use the {@link ICmdResetRetryCounter}
	 * 
	 * @param reference
	 *            The reference to which the reset counter command is applied to
	 * @param resettingCode
	 *            A unblock code to use if necessary
	 * @param newCredential
	 *            The new credential to set
	 * 
	 * @return Result of this command
	 * 
	 * @throws CardApplicationException
	 *             in case of a card communication problem
	 * 
	 */
	protected ResponseAPDU cmdResetRetryCounter(int reference,
			byte[] resettingCode, byte[] newCredential)
			throws CardApplicationException {
		ICmdResetRetryCounter cmdResetRetryCounter = getCommand(ICmdResetRetryCounter.class);
		// Unblocks the credential and sets a new one in the same command.
		RequestAPDU requestAPDU = cmdResetRetryCounter.create(reference,
				resettingCode, newCredential);
		return sendRequest(cmdResetRetryCounter, requestAPDU);
	}

	/**
	 * Hook method for further filtering of the pin infos.
	 * 
	 * @param pinInfos
	 * @return
	 * @throws CardApplicationException
	 */
	protected IPinInfo[] filterPinInfos(IPinInfo[] pinInfos)
			throws CardApplicationException {
		return pinInfos;
	}

	/**
	 * The implementation behaves as the {@link #getPinInfo()} property.
	 */
	@Override
	public IPinInfo getAuthenticationPinInfo() {
		return pinInfo;
	}

	@Override
	protected IMessageBundle getMessageBundle() {
		return Msg;
	}

	/**
	 * @return Returns the pinInfo.
	 */
	public IPinInfo getPinInfo() {
		return pinInfo;
	}

	/**
	 * @param pinInfo
	 *            The pinInfo to set.
	 */
	public void setPinInfo(IPinInfo pinInfo) {
		this.pinInfo = pinInfo;
	}

}
