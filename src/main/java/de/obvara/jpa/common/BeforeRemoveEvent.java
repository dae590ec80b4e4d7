/*
 * Raised by BasicPersistentObject.hookBeforeRemove just before JPA deletes an entity; listeners
 * match it through the shared ID built from the class name.
 */
package de.obvara.jpa.common;

import de.obvara.tools.event.Event;
import de.obvara.tools.event.EventType;

public class BeforeRemoveEvent extends Event {

	public static final EventType ID = new EventType(BeforeRemoveEvent.class
			.getName());

	public BeforeRemoveEvent(Object source) {
		super(source);
	}

	@Override
	public EventType getEventType() {
		return ID;
	}

}
