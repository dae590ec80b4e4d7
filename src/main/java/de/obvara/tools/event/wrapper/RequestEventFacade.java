/*
 * Wraps a RequestEvent for scripts. Most calls pass straight through to the event, while getSource
 * and getTarget hand back FacadeTools.createFacade of the event's source and target. getImpl
 * returns the wrapped event itself.
 */
package de.obvara.tools.event.wrapper;

import de.obvara.tools.facade.FacadeTools;
import de.obvara.tools.facade.IFacade;

/**
 * The script view of a {@link RequestEvent}: source and target are handed out as their facades.
 */
public class RequestEventFacade implements IFacade {

	private final RequestEvent event;

	public RequestEventFacade(RequestEvent event) {
		this.event = event;
	}

	public void consume() {
		event.consume();
	}

	@Override
	public Object getImpl() {
		return event;
	}

	public String getName() {
		return event.getName();
	}

	public boolean getRc() {
		return event.getRc();
	}

	public Object getSource() {
		return FacadeTools.createFacade(event.getSource());
	}

	public Object getTarget() {
		return FacadeTools.createFacade(event.getTarget());
	}

	public String getType() {
		// A missing event type yields null instead of a name, so callers must allow for a null
		// type.
		return event.getEventType() == null ? null : event.getEventType().getName();
	}

	public Object getValue() {
		return event.getValue();
	}

	public boolean isConsumed() {
		return event.isConsumed();
	}

	public boolean isVetoed() {
		return event.isVetoed();
	}

	public void setRc(boolean rc) {
		event.setRc(rc);
	}

	public void setValue(Object value) {
		event.setValue(value);
	}

	@Override
	public String toString() {
		return String.valueOf(event);
	}

	public void veto() {
		event.veto();
	}
}
