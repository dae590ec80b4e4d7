/*
 * Keeps one process-wide list of adapter factories and asks them, in registration order, for an
 * adapter of an object to a type; the first non-null answer wins. Registration and lookup lock the
 * list, but a lookup loops over a copy.
 */
package de.obvara.tools.adapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The registry of the {@link IAdapterFactory}s.
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class AdapterOutlet {

	private static final AdapterOutlet ACTIVE = new AdapterOutlet();

	public static AdapterOutlet get() {
		return ACTIVE;
	}

	private final List<IAdapterFactory> factories = new ArrayList<>();

	/**
	 * @return the first adapter of the type the registered factories for the object's class
	 *         provide, or null
	 */
	public <T> T getAdapter(Object object, Class<T> type) {
		if (object == null) {
			return null;
		}
		List<IAdapterFactory> candidates;
		synchronized (factories) {
			// Copied under the lock so factories run outside it and may register or unregister
			// during a lookup.
			candidates = new ArrayList<>(factories);
		}
		for (IAdapterFactory factory : candidates) {
			Class base = factory.getBaseType();
			// A factory without a base type is asked for every object.
			if (base == null || base.isInstance(object)) {
				Object adapter = factory.getAdapter(object, type);
				if (adapter != null) {
					return (T) adapter;
				}
			}
		}
		return null;
	}

	public void registerAdapterFactory(IAdapterFactory<?> factory) {
		synchronized (factories) {
			factories.add(factory);
		}
	}

	public void unregisterAdapterFactory(IAdapterFactory<?> factory) {
		synchronized (factories) {
			factories.remove(factory);
		}
	}
}
