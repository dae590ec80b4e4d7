package de.obvara.tools.collection;

import java.lang.reflect.Array;
import java.util.Collection;

/**
 * Static helpers for arrays.
 */
public class ArrayTools {

	private ArrayTools() {
	}

	/** A new array of <code>componentType</code> holding the elements of <code>collection</code>. */
	public static Object[] toArray(Class<?> componentType, Collection<?> collection) {
		// Sized exactly, so toArray fills this array in place. A null collection gives an empty
		// array of componentType.
		Object[] result = (Object[]) Array.newInstance(componentType, collection == null ? 0 : collection.size());
		return collection == null ? result : collection.toArray(result);
	}
}
