/*
 * Request event with the fixed type "mailet" and the string "Exec", carrying the given target.
 */
package de.obvara.mailet.common;

import de.obvara.tools.event.EventType;
import de.obvara.tools.event.wrapper.RequestEvent;

public class MailetEvent extends RequestEvent {

	public final static EventType TYPE = new EventType("mailet");

	public MailetEvent(Object source, Object target) {
		super(source, TYPE, "Exec");
		setTarget(target);
	}

}
