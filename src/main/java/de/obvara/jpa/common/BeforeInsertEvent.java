/*
 * Raised by BasicPersistentObject.hookBeforeInsert just before JPA inserts an entity, after the
 * check that rejects objects that already have an identity.
 */
package de.obvara.jpa.common;

import de.obvara.tools.event.Event;
import de.obvara.tools.event.EventType;

public class BeforeInsertEvent extends Event {

	public static final EventType ID = new EventType(BeforeInsertEvent.class
			.getName());

	public BeforeInsertEvent(Object source) {
		super(source);
	}

	@Override
	public EventType getEventType() {
		return ID;
	}

}
