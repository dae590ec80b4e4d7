/*
 * Raised by BasicPersistentObject.hookAfterUpdate after JPA updates an entity; listeners match it
 * through the shared ID built from the class name.
 */
package de.obvara.jpa.common;

import de.obvara.tools.event.Event;
import de.obvara.tools.event.EventType;

public class AfterUpdateEvent extends Event {

	public static final EventType ID = new EventType(AfterUpdateEvent.class
			.getName());

	public AfterUpdateEvent(Object source) {
		super(source);
	}

	@Override
	public EventType getEventType() {
		return ID;
	}

}
