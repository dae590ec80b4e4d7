/*
 * Raised by BasicPersistentObject.hookAfterLoad after JPA loads an entity; listeners match it
 * through the shared ID built from the class name.
 */
package de.obvara.jpa.common;

import de.obvara.tools.event.Event;
import de.obvara.tools.event.EventType;

public class AfterLoadEvent extends Event {

	public static final EventType ID = new EventType(AfterLoadEvent.class
			.getName());

	public AfterLoadEvent(Object source) {
		super(source);
	}

	@Override
	public EventType getEventType() {
		return ID;
	}

}
