package de.obvara.tools.event.wrapper;

import de.obvara.tools.event.AttributeChangedEvent;
import de.obvara.tools.event.INotificationListener;

/**
 * Listens to {@link AttributeChangedEvent}s of one attribute (or, with a null attribute, of any
 * attribute); events naming no attribute ("anything changed") are always passed on.
 */
public abstract class AttributeChangeListener implements INotificationListener<AttributeChangedEvent> {

	private final Object attribute;

	public AttributeChangeListener(Object attribute) {
		this.attribute = attribute;
	}

	public Object getAttribute() {
		return attribute;
	}

	public abstract void handleAttributeChange(AttributeChangedEvent event);

	@Override
	public void handleEvent(AttributeChangedEvent event) {
		// A null on either side matches. A null attribute here listens to every attribute, and an
		// event with a null attribute reaches every listener.
		if (attribute == null || event.getAttribute() == null || attribute.equals(event.getAttribute())) {
			handleAttributeChange(event);
		}
	}
}
