package de.obvara.tools.event;

import java.util.EventObject;

/**
 * The base of all events sent through an {@link EventDispatcher}.
 */
public abstract class Event extends EventObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Set only by veto() and never reset, so one listener's veto stays visible to later listeners
	 * and to the sender.
	 */
	private boolean vetoed;

	public Event(Object source) {
		super(source);
	}

	/**
	 * @return the type listeners register for to receive this event
	 */
	@SuppressWarnings("rawtypes")
	public abstract EventType getEventType();

	/**
	 * @return true if a listener vetoed what the event announces
	 */
	public boolean isVetoed() {
		return vetoed;
	}

	/**
	 * Veto what the event announces (e.g. the opening of a dialog); the sender checks
	 * {@link #isVetoed()} after delivery.
	 */
	public void veto() {
		vetoed = true;
	}

}
