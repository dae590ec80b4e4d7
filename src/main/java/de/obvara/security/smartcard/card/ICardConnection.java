package de.obvara.security.smartcard.card;

import de.obvara.tools.concurrent.ITaskCallback;

import java.util.concurrent.Future;

/**
 * A connection to a card (or to a terminal only, for direct connections).
 */
public interface ICardConnection {

	/**
	 * Starts an exclusive transaction on the card; the future completes when the transaction is
	 * held (the callback, if any, is told too).
	 */
	public Future<Void> beginTransaction(ITaskCallback<Void> callback);

	/**
	 * Cancels a pending operation (as far as the terminal allows).
	 */
	public void cancel();

	/**
	 * Closes the connection; <code>disposition</code> 0 leaves the card as it is, 1 resets
	 * it, 2 powers it down.
	 */
	public void close(int disposition) throws CardException;

	/**
	 * Sends a control command to the terminal (PC/SC SCardControl); <code>code</code> is the
	 * function number of SCARD_CTL_CODE.
	 */
	public byte[] control(int code, byte[] data) throws CardException;

	/**
	 * Ends the current transaction.
	 */
	public void endTransaction() throws CardException;

	/**
	 * Attributes belong to this connection only; setting null removes the entry in the
	 * implementations here.
	 */
	public Object getAttribute(Object attribute);

	/**
	 * The card connected; <code>null</code> for a direct connection without a card.
	 */
	public ICard getCard();

	public ICardTerminal getCardTerminal();

	/**
	 * A closed connection refuses transmit with a CardException.
	 */
	public boolean isClosed();

	/**
	 * True from a successful beginTransaction until endTransaction or close.
	 */
	public boolean isTransactionActive();

	public void setAttribute(Object attribute, Object value);

	/**
	 * Sends a command and returns the card's response.
	 */
	public ResponseAPDU transmit(RequestAPDU request) throws CardException;
}
