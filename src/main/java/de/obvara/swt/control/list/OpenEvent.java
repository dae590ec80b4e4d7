/*
 * Notification that a row was opened by double click, carrying that row's model object; ID is the
 * key listeners register under.
 */
package de.obvara.swt.control.list;

import de.obvara.tools.event.Event;
import de.obvara.tools.event.EventType;

public class OpenEvent extends Event {

	public static final EventType ID = new EventType(OpenEvent.class.getName());

	private static final long serialVersionUID = 1L;

	private Object selectedElementData;

	public OpenEvent(Object source, Object selectedValue) {
		super(source);
		this.selectedElementData = selectedValue;
	}

	public EventType getEventType() {
		return ID;
	}

	/**
	 * @return Returns the selectedElementData.
	 */
	public Object getSelectedElementData() {
		return selectedElementData;
	}

}
