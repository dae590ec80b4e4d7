package de.obvara.tools.event;

/**
 * The type of an {@link Event}, the key listeners register for. {@link #ALWAYS} registers for
 * events of every type.
 * 
 * @param <T>
 *            the event class of this type
 */
public class EventType<T extends Event> {

	/**
	 * Listeners registered for this type receive all events.
	 */
	@SuppressWarnings("rawtypes")
	public static final EventType ALWAYS = new EventType("always"); //$NON-NLS-1$

	/**
	 * Used for display only. Types compare by identity, so two types with the same name are
	 * different keys.
	 */
	private final String name;

	public EventType(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		return "EventType " + name; //$NON-NLS-1$
	}
}
