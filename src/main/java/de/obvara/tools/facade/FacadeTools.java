package de.obvara.tools.facade;

import de.obvara.tools.event.wrapper.RequestEvent;
import de.obvara.tools.event.wrapper.RequestEventFacade;

/**
 * Static helpers to hand objects to scripts.
 */
public class FacadeTools {

	/**
	 * @return the facade of the object (a facade is returned as is); the object itself if no
	 *         factory has a facade for it
	 */
	public static Object createFacade(Object object) {
		// A facade is not wrapped a second time.
		if (object == null || object instanceof IFacade) {
			return object;
		}
		IFacade facade = FacadeFactory.get().createFacade(object);
		if (facade != null) {
			return facade;
		}
		// Asked only after the registered factories, so a factory can supply its own facade for
		// request events.
		if (object instanceof RequestEvent) {
			return new RequestEventFacade((RequestEvent) object);
		}
		return object;
	}

	/**
	 * @return the object behind a facade, or the object itself
	 */
	public static Object getImpl(Object object) {
		return object instanceof IFacade ? ((IFacade) object).getImpl() : object;
	}

	private FacadeTools() {
	}
}
