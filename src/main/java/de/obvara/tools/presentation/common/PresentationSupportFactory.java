package de.obvara.tools.presentation.common;

import java.util.ArrayList;
import java.util.List;

import de.obvara.tools.presentation.IPresentationSupport;

/**
 * Provides the presentation of objects. The global instance ({@link #get()}) asks the factories
 * registered with it, the latest first, and falls back to objects describing themselves;
 * subclasses override {@link #basicCreatePresentationSupport(Object)} for the objects they know.
 */
public class PresentationSupportFactory {

	private static final PresentationSupportFactory ACTIVE = new PresentationSupportFactory();

	public static PresentationSupportFactory get() {
		return ACTIVE;
	}

	/**
	 * Registered factories are asked only through basicCreatePresentationSupport, never through
	 * their own registered lists.
	 */
	private final List<PresentationSupportFactory> factories = new ArrayList<>();

	public PresentationSupportFactory() {
		super();
	}

	/**
	 * @return the presentation of the object or null if this factory doesn't know it
	 */
	protected IPresentationSupport basicCreatePresentationSupport(Object object) {
		return null;
	}

	/**
	 * @return the presentation of the object or null
	 */
	public IPresentationSupport createPresentationSupport(Object object) {
		List<PresentationSupportFactory> registered;
		synchronized (factories) {
			// Copied under the lock so factories can be registered or removed while a lookup is
			// asking them.
			registered = new ArrayList<>(factories);
		}
		// Latest registration first, so a later factory overrides earlier ones for the same
		// objects.
		for (int i = registered.size() - 1; i >= 0; i--) {
			IPresentationSupport result = registered.get(i).basicCreatePresentationSupport(object);
			if (result != null) {
				return result;
			}
		}
		// This factory's own answer comes after all registered ones, then the object itself.
		IPresentationSupport result = basicCreatePresentationSupport(object);
		if (result == null && object instanceof IPresentationSupport) {
			result = (IPresentationSupport) object;
		}
		return result;
	}

	public void registerPresentationSupportFactory(PresentationSupportFactory factory) {
		synchronized (factories) {
			// The same factory may be added twice; unregister removes one occurrence.
			factories.add(factory);
		}
	}

	public void unregisterPresentationSupportFactory(PresentationSupportFactory factory) {
		synchronized (factories) {
			factories.remove(factory);
		}
	}
}
