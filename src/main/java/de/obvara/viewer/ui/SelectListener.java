/*
 * Base listener that passes a non-null select event to handleSelect only when the event names this
 * listener's attribute.
 */
package de.obvara.viewer.ui;

import de.obvara.tools.event.INotificationListener;

public abstract class SelectListener<T> implements INotificationListener<SelectEvent<T>> {
	private final String attribute;

	public SelectListener(String attribute) {
		super();
		this.attribute = attribute;
	}

	@Override
	final public void handleEvent(SelectEvent<T> event) {
		if (event != null && event.getAttribute().equals(attribute)) {
			handleSelect(event);
		}
	}

	abstract public void handleSelect(SelectEvent<T> event);
}
