/*
 * Counterpart of StartedEvent with no data but its source. getEventType returns the shared ID, the
 * key its listeners register under.
 */
package de.obvara.tools.event;

/**
 * Sent when the source has stopped.
 */
public class StoppedEvent extends Event {

	public static final EventType<StoppedEvent> ID = new EventType<>("stopped"); //$NON-NLS-1$

	private static final long serialVersionUID = 1L;

	public StoppedEvent(Object source) {
		super(source);
	}

	@Override
	public EventType<StoppedEvent> getEventType() {
		return ID;
	}
}
