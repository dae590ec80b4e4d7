package de.obvara.security.smartcard.card;

import de.obvara.tools.event.Event;
import de.obvara.tools.event.EventType;

/**
 * Signals a card inserted into or removed from a terminal (the card's state tells which).
 */
public class CardEvent extends Event {

	private static final long serialVersionUID = 1L;

	/**
	 * One type for insertion and removal; a removal carries a card whose state is already INVALID.
	 */
	public static final EventType<CardEvent> ID = new EventType<>("card"); //$NON-NLS-1$

	private final ICard card;

	/**
	 * The source is the terminal the card sits in.
	 */
	public CardEvent(ICardTerminal source, ICard card) {
		super(source);
		this.card = card;
	}

	public ICard getCard() {
		return card;
	}

	@Override
	public EventType<CardEvent> getEventType() {
		return ID;
	}
}
