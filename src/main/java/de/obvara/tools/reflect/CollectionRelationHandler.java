/*
 * Lets a Collection act as a parent whose children are its elements. get returns an array copy,
 * insert and remove report the element only when the collection changed, and update keeps the
 * position when the parent is a List.
 */
package de.obvara.tools.reflect;

import java.util.Collection;
import java.util.List;

/**
 * The elements of a {@link Collection} parent; updates keep the position in a {@link List}.
 */
public class CollectionRelationHandler<C> implements IRelationHandler<Collection<C>, C> {

	public CollectionRelationHandler() {
	}

	@Override
	public Object[] get(Object parent) {
		// A null parent has no children. toArray copies, so changing the returned array leaves the
		// collection alone.
		return parent == null ? new Object[0] : ((Collection<?>) parent).toArray();
	}

	@Override
	@SuppressWarnings("unchecked")
	public Object insert(Object parent, Object element) {
		// add returns false when nothing changed, for example for a Set that already holds an
		// equal element; the result is then null.
		return ((Collection<Object>) parent).add(element) ? element : null;
	}

	@Override
	public Object remove(Object parent, Object element) {
		return ((Collection<?>) parent).remove(element) ? element : null;
	}

	@Override
	@SuppressWarnings("unchecked")
	public Object update(Object parent, Object oldElement, Object newElement) {
		if (parent instanceof List) {
			List<Object> list = (List<Object>) parent;
			// The first equal element is replaced in place: [a, b, c] updated b to x gives [a, x,
			// c].
			int index = list.indexOf(oldElement);
			if (index >= 0) {
				list.set(index, newElement);
				return newElement;
			}
		}
		// For other collections, or a list without the old element, the old element is removed if
		// present and the new one is added, so a list gets it at the end: [a, c] updated b to x
		// gives [a, c, x].
		Collection<Object> collection = (Collection<Object>) parent;
		collection.remove(oldElement);
		collection.add(newElement);
		return newElement;
	}
}
