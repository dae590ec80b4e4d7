/*
 * Raised by BasicPersistentObject.hookAfterRemove after JPA deletes an entity; listeners match it
 * through the shared ID built from the class name.
 */
package de.obvara.jpa.common;

import de.obvara.tools.event.Event;
import de.obvara.tools.event.EventType;

public class AfterRemoveEvent extends Event {

	public static final EventType ID = new EventType(AfterRemoveEvent.class
			.getName());

	public AfterRemoveEvent(Object source) {
		super(source);
	}

	@Override
	public EventType getEventType() {
		return ID;
	}

}
