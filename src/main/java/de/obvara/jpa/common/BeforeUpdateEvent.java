/*
 * Raised by BasicPersistentObject.hookBeforeUpdate just before JPA updates an entity; listeners
 * match it through the shared ID built from the class name.
 */
package de.obvara.jpa.common;

import de.obvara.tools.event.Event;
import de.obvara.tools.event.EventType;

public class BeforeUpdateEvent extends Event {

	public static final EventType ID = new EventType(BeforeUpdateEvent.class
			.getName());

	public BeforeUpdateEvent(Object source) {
		super(source);
	}

	@Override
	public EventType getEventType() {
		return ID;
	}

}
