/*
 * Gives each relation operation a neutral default: a parent has no children, insert and remove
 * return null, and update answers with the new element.
 */
package de.obvara.tools.reflect;

/**
 * A read-only relation without children; subclasses override what they support.
 */
public class RelationHandlerAdapter<P, C> implements IRelationHandler<P, C> {

	public RelationHandlerAdapter() {
	}

	@Override
	public Object[] get(Object parent) {
		return new Object[0];
	}

	@Override
	public Object insert(Object parent, Object element) {
		return null;
	}

	@Override
	public Object remove(Object parent, Object element) {
		return null;
	}

	@Override
	public Object update(Object parent, Object oldElement, Object newElement) {
		// Echoes newElement without storing it.
		return newElement;
	}
}
