/*
 * Asks the registered factories for a facade, newest first, and returns the first non-null answer,
 * or null when none has one.
 */
package de.obvara.tools.facade;

import java.util.ArrayList;
import java.util.List;

/**
 * A facade factory asking the factories added to it, the latest first.
 */
public class DelegatingFacadeFactory extends FacadeFactory {

	private final List<FacadeFactory> factories = new ArrayList<>();

	public DelegatingFacadeFactory() {
		super();
	}

	public void addFactory(FacadeFactory factory) {
		synchronized (factories) {
			factories.add(factory);
		}
	}

	@Override
	public IFacade createFacade(Object object) {
		List<FacadeFactory> candidates;
		synchronized (factories) {
			// Copied under the lock so the factories run without holding it, while others may add
			// or remove factories.
			candidates = new ArrayList<>(factories);
		}
		for (int i = candidates.size() - 1; i >= 0; i--) {
			IFacade facade = candidates.get(i).createFacade(object);
			if (facade != null) {
				return facade;
			}
		}
		return null;
	}

	public void removeFactory(FacadeFactory factory) {
		synchronized (factories) {
			factories.remove(factory);
		}
	}
}
