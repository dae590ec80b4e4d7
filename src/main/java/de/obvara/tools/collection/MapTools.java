package de.obvara.tools.collection;

import java.util.Map;

/**
 * Static helpers for maps.
 */
public class MapTools {

	private MapTools() {
	}

	/** The value under <code>key</code>, <code>defaultValue</code> if missing or null. */
	public static Object get(Map<?, ?> map, Object key, Object defaultValue) {
		if (map == null) {
			return defaultValue;
		}
		Object value = map.get(key);
		// A key mapped to null counts as missing and yields the default.
		return value == null ? defaultValue : value;
	}
}
