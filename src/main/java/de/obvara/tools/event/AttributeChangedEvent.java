package de.obvara.tools.event;

/**
 * Sent when an attribute (property) of the source changed. A null attribute means "anything may
 * have changed".
 */
public class AttributeChangedEvent extends Event {

	/**
	 * One shared type for all attribute changes; listeners tell them apart by getAttribute.
	 */
	public static final EventType<AttributeChangedEvent> ID = new EventType<>("attributeChanged"); //$NON-NLS-1$

	private static final long serialVersionUID = 1L;

	/**
	 * When null, anything may have changed, and the old and new values need not describe one
	 * attribute.
	 */
	private final Object attribute;

	private final Object oldValue;

	private final Object newValue;

	public AttributeChangedEvent(Object source, Object attribute, Object oldValue, Object newValue) {
		super(source);
		this.attribute = attribute;
		this.oldValue = oldValue;
		this.newValue = newValue;
	}

	public Object getAttribute() {
		return attribute;
	}

	@Override
	public EventType<AttributeChangedEvent> getEventType() {
		return ID;
	}

	public Object getNewValue() {
		return newValue;
	}

	public Object getOldValue() {
		return oldValue;
	}

	@Override
	public String toString() {
		// Old and new values are left out.
		return "AttributeChangedEvent " + attribute + " on " + getSource(); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
