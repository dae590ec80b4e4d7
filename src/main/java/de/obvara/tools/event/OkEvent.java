package de.obvara.tools.event;

/**
 * Sent when the source finished successfully, optionally with its result.
 */
public class OkEvent extends Event {

	/**
	 * The key for ok events. Types match by identity, so listeners must use this instance.
	 */
	public static final EventType<OkEvent> ID = new EventType<>("ok"); //$NON-NLS-1$

	private static final long serialVersionUID = 1L;

	/**
	 * Transient: a deserialized event loses its result, which then reads as null.
	 */
	private final transient Object result;

	public OkEvent(Object source) {
		this(source, null);
	}

	public OkEvent(Object source, Object result) {
		super(source);
		this.result = result;
	}

	@Override
	public EventType<OkEvent> getEventType() {
		return ID;
	}

	/**
	 * @return the result of the work that finished, or null
	 */
	public Object getResult() {
		return result;
	}
}
