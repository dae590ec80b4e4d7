/*
 * Request event whose type defaults to TYPE. It holds a target, a value, a consumed flag and a
 * result flag that handlers set and the sender reads after delivery, and its veto comes from
 * Event. Target and value are transient, so serialization drops them.
 */
package de.obvara.tools.event.wrapper;

import de.obvara.tools.event.Event;
import de.obvara.tools.event.EventType;

/**
 * The standard {@link IRequestEvent}.
 */
@SuppressWarnings("rawtypes")
public class RequestEvent extends Event implements IRequestEvent {

	public static final EventType TYPE = new EventType("request"); //$NON-NLS-1$

	private static final long serialVersionUID = 1L;

	private final EventType eventType;

	private final String name;

	private transient Object target;

	private transient Object value;

	private boolean consumed;

	/**
	 * Separate from the vetoed and consumed flags; it stays false until setRc(true) is called.
	 */
	private boolean rc;

	public RequestEvent(Object source) {
		this(source, TYPE, null);
	}

	public RequestEvent(Object source, EventType eventType, String name) {
		super(source);
		// A null type falls back to TYPE, so getEventType never returns null and dispatch always
		// has a key to look up.
		this.eventType = eventType == null ? TYPE : eventType;
		this.name = name;
	}

	@Override
	public void consume() {
		consumed = true;
	}

	@Override
	public EventType getEventType() {
		return eventType;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public Object getTarget() {
		return target;
	}

	@Override
	public Object getValue() {
		return value;
	}

	@Override
	public boolean isConsumed() {
		return consumed;
	}

	/**
	 * @return the result flag handlers set to report back (e.g. success)
	 */
	public boolean getRc() {
		return rc;
	}

	public void setTarget(Object target) {
		this.target = target;
	}

	public void setRc(boolean rc) {
		this.rc = rc;
	}

	@Override
	public void setValue(Object value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return "RequestEvent " + name + " on " + target; //$NON-NLS-1$ //$NON-NLS-2$
	}
}
