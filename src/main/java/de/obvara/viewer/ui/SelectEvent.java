/*
 * Event that a selector raises when a value is picked. It carries the attribute name that
 * listeners filter on and the picked value, and every instance shares the one ID type.
 */
package de.obvara.viewer.ui;

import de.obvara.tools.event.Event;
import de.obvara.tools.event.EventType;

public class SelectEvent<T> extends Event {
	private static final long serialVersionUID = 1L;

	public static EventType<SelectEvent<?>> ID = new EventType("select");

	private final String attribute;

	private final T value;

	public SelectEvent(Object source, String attribute, T value) {
		super(source);
		this.attribute = attribute;
		this.value = value;
	}

	public String getAttribute() {
		return attribute;
	}

	@Override
	public EventType<SelectEvent<?>> getEventType() {
		return ID;
	}

	public T getValue() {
		return value;
	}
}
