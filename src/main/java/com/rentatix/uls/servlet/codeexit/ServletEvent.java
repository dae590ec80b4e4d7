/*
 * Request event with the fixed "ULS" event type and the action name "Exec", carrying the target
 * given to the constructor, which may be null.
 */
package com.rentatix.uls.servlet.codeexit;

import de.obvara.tools.event.EventType;
import de.obvara.tools.event.wrapper.RequestEvent;

public class ServletEvent extends RequestEvent {
	static public final EventType TYPE = new EventType("ULS");

	public ServletEvent(Object source, Object target) {
		super(source, TYPE, "Exec");
		setTarget(target);
	}

}
