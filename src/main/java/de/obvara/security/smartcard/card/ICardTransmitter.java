package de.obvara.security.smartcard.card;

/**
 * Sends request APDUs on a connection, possibly transforming them (secure messaging).
 */
public interface ICardTransmitter {

	/**
	 * The connection that encoded requests are finally sent on.
	 */
	public ICardConnection getCardConnection();

	public ResponseAPDU transmit(RequestAPDU request) throws CardException;
}
