package de.obvara.tr3110.pace;

import de.obvara.security.smartcard.model.IPinInfo;

/**
 * Plain holder of the values passed to establishPaceChannel; arrays are stored and returned as
 * given, not copied.
 */
public class PaceInputEstablishChannel extends PaceInput {
	private IPinInfo pinInfo;

	private byte[] chat;

	/**
	 * The PIN bytes are kept by reference, so a caller clearing its array also clears this value.
	 */
	private byte[] pin;

	private byte[] certificateDescription;

	/**
	 * @return Returns the certificateDescription.
	 */
	public byte[] getCertificateDescription() {
		return certificateDescription;
	}

	/**
	 * @return Returns the chat.
	 */
	public byte[] getChat() {
		return chat;
	}

	/**
	 * @return Returns the pin.
	 */
	public byte[] getPin() {
		return pin;
	}

	/**
	 * @return Returns the pinInfo.
	 */
	public IPinInfo getPinInfo() {
		return pinInfo;
	}

	/**
	 * @param certificateDescription
	 *            The certificateDescription to set.
	 */
	public void setCertificateDescription(byte[] certificateDescription) {
		this.certificateDescription = certificateDescription;
	}

	/**
	 * @param chat
	 *            The chat to set.
	 */
	public void setChat(byte[] chat) {
		this.chat = chat;
	}

	/**
	 * @param pin
	 *            The pin to set.
	 */
	public void setPin(byte[] pin) {
		this.pin = pin;
	}

	/**
	 * @param pinInfo
	 *            The pinInfo to set.
	 */
	public void setPinInfo(IPinInfo pinInfo) {
		this.pinInfo = pinInfo;
	}

}
