/*
 * Carries no data besides its source. EventDispatcher delivers it to listeners registered for ID
 * and to those registered for EventType.ALWAYS.
 */
package de.obvara.tools.event;

/**
 * Sent when the source has started.
 */
public class StartedEvent extends Event {

	public static final EventType<StartedEvent> ID = new EventType<>("started"); //$NON-NLS-1$

	private static final long serialVersionUID = 1L;

	public StartedEvent(Object source) {
		super(source);
	}

	@Override
	public EventType<StartedEvent> getEventType() {
		return ID;
	}
}
