/*
 * Request event with a fixed type and action "Exec"; both servlets add one, with a null target, to
 * every argument set.
 */
package com.rentatix.api.http;

import de.obvara.tools.event.EventType;
import de.obvara.tools.event.wrapper.RequestEvent;

public class ServletEvent extends RequestEvent {

	public static final EventType TYPE = new EventType("ULS");

	public ServletEvent(Object source, Object target) {
		super(source, TYPE, "Exec");
		setTarget(target);
	}

}
