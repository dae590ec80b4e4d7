package de.obvara.tr3110.pace;

import de.obvara.security.smartcard.model.ICardApplication;
import de.obvara.security.smartcard.model.app.CardApplicationException;

/**
 * PACE (password authenticated connection establishment, TR-03110): establishes a secure
 * messaging channel with a PIN, CAN, MRZ or PUK, natively or through a terminal's PACE function.
 */
public interface IPaceApplication extends ICardApplication {

	/**
	 * The discretionary data of a signature terminal CHAT: generate electronic signature and
	 * generate qualified electronic signature.
	 */
	public static final byte[] DD_SIGNATURE_TERMINAL = new byte[] { 0x03 };

	/**
	 * Removes the secure messaging channel.
	 */
	public void destroyPaceChannel() throws CardApplicationException;

	/**
	 * Establishes the secure messaging channel for input and answers the result data.
	 */
	public PaceOutputEstablishChannel establishPaceChannel(PaceInputEstablishChannel input)
			throws CardApplicationException;

	/**
	 * PACE runs in this program (not in the terminal).
	 */
	public boolean isNative();

	/**
	 * Whether destroyPaceChannel may be called on this application.
	 */
	public boolean supportsDestroy() throws CardApplicationException;

	public boolean supportsEid() throws CardApplicationException;

	public boolean supportsESign() throws CardApplicationException;

	public boolean supportsPace() throws CardApplicationException;
}
