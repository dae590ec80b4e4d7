package de.obvara.tools.event.wrapper;

import de.obvara.tools.event.EventType;

/**
 * An event that requests something of its handlers (e.g. a script run for a request): it has a
 * target, a value handlers may set, and may be consumed or vetoed.
 */
public interface IRequestEvent {

	/**
	 * Consuming and vetoing are separate flags. RequestEvent keeps consumed itself and takes the
	 * veto from Event.
	 */
	public void consume();

	@SuppressWarnings("rawtypes")
	public EventType getEventType();

	public String getName();

	public Object getSource();

	public Object getTarget();

	public Object getValue();

	public boolean isConsumed();

	public boolean isVetoed();

	public void setValue(Object value);

	public void veto();

}
