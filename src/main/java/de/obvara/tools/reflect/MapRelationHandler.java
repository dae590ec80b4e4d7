/*
 * Treats a Map as a parent whose children are its entries. insert takes entries, remove accepts
 * either an entry or a bare key, and update is a remove followed by an insert.
 */
package de.obvara.tools.reflect;

import java.util.AbstractMap;
import java.util.Map;

/**
 * The entries ({@link Map.Entry}) of a {@link Map} parent.
 */
public class MapRelationHandler implements IRelationHandler<Map<Object, Object>, Map.Entry<Object, Object>> {

	public MapRelationHandler() {
	}

	@Override
	public Object[] get(Object parent) {
		if (parent == null) {
			return new Object[0];
		}
		Map<?, ?> map = (Map<?, ?>) parent;
		Object[] result = new Object[map.size()];
		int i = 0;
		for (Map.Entry<?, ?> entry : map.entrySet()) {
			// Each entry is copied into a SimpleEntry snapshot in the map's iteration order, so
			// calling setValue on a returned entry does not write to the map.
			result[i++] = new AbstractMap.SimpleEntry<Object, Object>(entry.getKey(), entry.getValue());
		}
		return result;
	}

	@Override
	@SuppressWarnings("unchecked")
	public Object insert(Object parent, Object element) {
		// The element must be a Map.Entry, otherwise the cast throws; put replaces any existing
		// value under the same key.
		Map.Entry<?, ?> entry = (Map.Entry<?, ?>) element;
		((Map<Object, Object>) parent).put(entry.getKey(), entry.getValue());
		return element;
	}

	@Override
	public Object remove(Object parent, Object element) {
		Map<?, ?> map = (Map<?, ?>) parent;
		// The key is taken from an entry or is the element itself. containsKey makes a missing key
		// return null; on success the argument is returned, not the removed value.
		Object key = element instanceof Map.Entry ? ((Map.Entry<?, ?>) element).getKey() : element;
		if (!map.containsKey(key)) {
			return null;
		}
		map.remove(key);
		return element;
	}

	@Override
	public Object update(Object parent, Object oldElement, Object newElement) {
		// When the old key is absent the new entry is still inserted; when both share a key, this
		// amounts to replacing the value.
		remove(parent, oldElement);
		return insert(parent, newElement);
	}
}
