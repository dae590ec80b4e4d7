package de.obvara.security.smartcard.cardterminal;

import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.card.ResponseAPDU;
import de.obvara.security.smartcard.common.IPinCodec;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.tools.message.IMessage;

/**
 * Secure PIN entry on the terminal's PIN pad: the terminal inserts the PIN into the command.
 */
public interface IPinEntryApplication {

	/**
	 * Sends a command whose PIN blocks the PIN pad fills (current PIN if
	 * <code>enterCurrentPin</code>, then the new PIN twice).
	 */
	public ResponseAPDU sendModifyRequest(RequestAPDU request, IPinCodec codec, boolean enterCurrentPin,
			IMessage[] prompts) throws CardApplicationException;

	/**
	 * Sends a command whose PIN block the PIN pad fills.
	 */
	public ResponseAPDU sendVerifyRequest(RequestAPDU request, IPinCodec codec, IMessage prompt)
			throws CardApplicationException;

	/**
	 * The PC/SC implementation is true only with the modify feature and a known codec format;
	 * otherwise sendModifyRequest throws CardApplicationNotSupported.
	 */
	public boolean supportsPinModify(IPinCodec codec) throws CardApplicationException;

	/**
	 * The terminal can modify a PIN in one step with prompts for each entry.
	 */
	public boolean supportsPinModifyIndirect(IPinCodec codec) throws CardApplicationException;

	/**
	 * The same rule applies for verify: the verify feature and a known codec format are both
	 * needed.
	 */
	public boolean supportsPinVerify(IPinCodec codec) throws CardApplicationException;
}
