package de.obvara.tools.reflect;

/**
 * Reads and changes the children of a parent object (e.g. the elements of a list shown in a
 * viewer). P and C name the parent and child types for documentation.
 */
public interface IRelationHandler<P, C> {

	/** The children of <code>parent</code>. */
	Object[] get(Object parent);

	/** Adds <code>element</code>; returns the element added, null if none. */
	Object insert(Object parent, Object element);

	/** Removes <code>element</code>; returns the element removed, null if none. */
	Object remove(Object parent, Object element);

	/** Replaces <code>oldElement</code> by <code>newElement</code>; returns the element now held. */
	Object update(Object parent, Object oldElement, Object newElement);
}
