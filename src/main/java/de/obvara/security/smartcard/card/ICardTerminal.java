package de.obvara.security.smartcard.card;

import de.obvara.tools.event.Event;
import de.obvara.tools.event.EventType;
import de.obvara.tools.event.INotificationListener;

/**
 * A card terminal (reader). It holds the card currently inserted, if any, and signals card
 * insertion and removal as {@link CardEvent}.
 */
public interface ICardTerminal {

	/**
	 * Registers a task run when the terminal's secondary resources (helper connections kept
	 * beside the main one) are released.
	 */
	public void addSecondaryResourceFinalizer(Runnable runnable);

	/**
	 * On a PC/SC terminal this also starts the shared poller, so events come without calls to
	 * getCard().
	 */
	public <T extends Event> void addNotificationListener(EventType<? super T> type,
			INotificationListener<T> listener);

	public <T extends Event> void removeNotificationListener(EventType<? super T> type,
			INotificationListener<T> listener);

	/**
	 * A connection to the terminal itself, usable even without a card.
	 */
	public ICardConnection connectDirect() throws CardException;

	/**
	 * Terminal attributes outlive the cards inserted into it.
	 */
	public Object getAttribute(Object attribute);

	/**
	 * The card currently inserted, or <code>null</code>.
	 */
	public ICard getCard();

	public String getName();

	public void setAttribute(Object attribute, Object value);
}
