package de.obvara.tools.event.wrapper;

import de.obvara.tools.facade.IFacade;
import de.obvara.tools.functor.IArgs;

/**
 * Helpers for the request events passed to functors in their args ("jEvent" or "jevent" holds
 * the event, "event" its facade).
 */
public class EventTools {

	public static final String ARG_EVENT = "event"; //$NON-NLS-1$

	public static final String ARG_JEVENT = "jEvent"; //$NON-NLS-1$

	public static final String ARG_JEVENT_LOWER = "jevent"; //$NON-NLS-1$

	/**
	 * @return the request event of the args ("jEvent", else the object behind the facade in
	 *         "event"), or null
	 */
	public static IRequestEvent getJEvent(IArgs args) {
		if (args == null) {
			return null;
		}
		// Keys are tried in this order and the first IRequestEvent wins, so "jEvent" takes
		// precedence over "jevent" and "event".
		Object value = args.get(ARG_JEVENT);
		if (value instanceof IRequestEvent) {
			return (IRequestEvent) value;
		}
		value = args.get(ARG_JEVENT_LOWER);
		if (value instanceof IRequestEvent) {
			return (IRequestEvent) value;
		}
		value = args.get(ARG_EVENT);
		if (value instanceof IRequestEvent) {
			return (IRequestEvent) value;
		}
		// "event" may hold the script facade instead, so the event behind it is unwrapped here.
		if (value instanceof IFacade && ((IFacade) value).getImpl() instanceof IRequestEvent) {
			return (IRequestEvent) ((IFacade) value).getImpl();
		}
		return null;
	}

	private EventTools() {
	}
}
