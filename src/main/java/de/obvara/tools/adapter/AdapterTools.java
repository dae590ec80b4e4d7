package de.obvara.tools.adapter;

/**
 * Static helpers to adapt objects.
 */
public class AdapterTools {

	/**
	 * An object of the type standing for the object: the object itself if it has the type, else
	 * the adapter it provides ({@link IAdapterSupport}), else one of the registered factories
	 * ({@link AdapterOutlet}), else the default.
	 */
	public static <T> T getAdapter(Object object, Class<T> type, T defaultValue) {
		if (object == null) {
			return defaultValue;
		}
		// The object itself wins, so no adapter is asked for a type the object already has.
		if (type.isInstance(object)) {
			return type.cast(object);
		}
		if (object instanceof IAdapterSupport) {
			T adapter = ((IAdapterSupport) object).getAdapter(type);
			if (adapter != null) {
				return adapter;
			}
		}
		T adapter = AdapterOutlet.get().getAdapter(object, type);
		// A null default makes "no adapter" indistinguishable from null.
		return adapter == null ? defaultValue : adapter;
	}

	private AdapterTools() {
	}
}
