package de.obvara.security.smartcard.model;

import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.common.IPinCodec;

import java.util.Set;

/**
 * Describes a PIN (or PUK) of a card: where it lives, its reference, its encoding and the PIN
 * that can reset it.
 */
public interface IPinInfo {

	/**
	 * The directory the PIN's reference is valid in.
	 */
	public CardFileSelector getDirectory();

	/**
	 * Applications compare pin infos with equals to track the verified PIN, so each PIN should be
	 * represented by one consistent object.
	 */
	public String getId();

	public String getLabel();

	/**
	 * CardApplicationAdapter uses the codec to encode the cleartext PIN for VERIFY and to supply
	 * the template for pin pad entry.
	 */
	public IPinCodec getPinCodec();

	public Set<String> getPropertyNames();

	/**
	 * The PIN reference (P2 of VERIFY).
	 */
	public int getReference();

	/**
	 * The PIN (PUK) that resets this one, or <code>null</code>.
	 */
	public IPinInfo getResettingPinInfo();

	/**
	 * The label of the transport PIN that getTransportLength and getTransportValue describe.
	 */
	public String getTransportLabel();

	/**
	 * The length of the transport PIN, -1 when unknown.
	 */
	public int getTransportLength();

	public char[] getTransportValue();

	/**
	 * The PIN cannot be changed by the user.
	 */
	public boolean isFixed();

	/**
	 * This PIN resets another one (a PUK).
	 */
	public boolean isResetPinInfo();

	/**
	 * Resetting only resets the retry counter, it sets no new PIN.
	 */
	public boolean isResetRetryCounterOnly();

	public String lookupProperty(String id);
}
