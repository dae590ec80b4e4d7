package de.obvara.security.smartcard.card;


/**
 * A card inserted in a terminal. The object lives from insertion to removal; afterwards its
 * state is invalid.
 */
public interface ICard {

	/**
	 * The life state of a card.
	 */
	public enum State {
		/**
		 * The implementation here only sets INVALID, so a removed card never becomes valid again;
		 * a reinsertion gives a new object.
		 */
		VALID, INVALID;

		public boolean isInvalid() {
			return this == INVALID;
		}
	}

	/**
	 * Opens a connection to the card; <code>exclusive</code> connections block other
	 * applications.
	 */
	public ICardConnection connect(boolean exclusive) throws CardException;

	/**
	 * The answer to reset of the card.
	 */
	public CardAtr getAtr();

	public Object getAttribute(Object attribute);

	public ICardTerminal getCardTerminal();

	public State getState();

	/**
	 * In the implementations here, a null value removes the attribute.
	 */
	public void setAttribute(Object attribute, Object value);
}
