/*
 * Notification of a selection change, carrying the selected row's model object or null when a row
 * was deselected; ID is the registration key.
 */
package de.obvara.swt.control.list;

import de.obvara.tools.event.Event;
import de.obvara.tools.event.EventType;

public class SelectEvent extends Event {

	public static final EventType ID = new EventType(SelectEvent.class.getName());

	private static final long serialVersionUID = 1L;

	private Object selectedElementData;

	public SelectEvent(Object source, Object selectedValue) {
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
