/*
 * Raised by BasicPersistentObject.hookAfterInsert after JPA inserts an entity; listeners match it
 * through the shared ID built from the class name.
 */
package de.obvara.jpa.common;

import de.obvara.tools.event.Event;
import de.obvara.tools.event.EventType;

public class AfterInsertEvent extends Event {

	public static final EventType ID = new EventType(AfterInsertEvent.class
			.getName());

	public AfterInsertEvent(Object source) {
		super(source);
	}

	@Override
	public EventType getEventType() {
		return ID;
	}

}
