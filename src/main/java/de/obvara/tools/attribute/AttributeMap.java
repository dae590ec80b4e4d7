package de.obvara.tools.attribute;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A thread safe attribute store; also usable as a small map.
 */
public class AttributeMap implements IAttributeSupport {

	private final Map<Object, Object> map;

	public AttributeMap() {
		this(4);
	}

	public AttributeMap(int initialCapacity) {
		// Math.max stops a zero or negative capacity from making LinkedHashMap throw. Insertion
		// order is what gives getKeys its order.
		this.map = new LinkedHashMap<>(Math.max(1, initialCapacity));
	}

	public synchronized void clear() {
		map.clear();
	}

	public synchronized Object get(Object key) {
		return map.get(key);
	}

	@Override
	public Object getAttribute(Object key) {
		// The IAttributeSupport methods delegate to the synchronized ones, so they take the same
		// lock.
		return get(key);
	}

	/** The keys in the order they were first set. */
	public synchronized Object[] getKeys() {
		// A fresh array, so callers may walk it while others change the map.
		return map.keySet().toArray();
	}

	public synchronized boolean isEmpty() {
		return map.isEmpty();
	}

	/** Sets <code>value</code>; a null value removes the key. Returns the previous value. */
	public synchronized Object put(Object key, Object value) {
		if (value == null) {
			return map.remove(key);
		}
		return map.put(key, value);
	}

	public synchronized Object remove(Object key) {
		return map.remove(key);
	}

	@Override
	public Object removeAttribute(Object key) {
		return remove(key);
	}

	@Override
	public Object setAttribute(Object key, Object value) {
		return put(key, value);
	}

	public synchronized int size() {
		return map.size();
	}

	@Override
	public synchronized String toString() {
		return map.toString();
	}
}
