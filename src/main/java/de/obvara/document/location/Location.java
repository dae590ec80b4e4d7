package de.obvara.document.location;

import java.awt.geom.Point2D;

/**
 * A position in the object of a {@link ILocationSupport} context: a target (e.g. the page) and a
 * point on it in target coordinates.
 * 
 * @param <T>
 *            the type of the target
 */
public abstract class Location<T> {

	private final ILocationSupport context;

	/**
	 * A private copy: setPosition and getPosition clone, so moving a caller's point never moves
	 * the location.
	 */
	private Point2D position;

	private T target;

	protected Location(ILocationSupport context) {
		this.context = context;
	}

	public ILocationSupport getContext() {
		return context;
	}

	/**
	 * The point on the target, or null for the target as a whole.
	 */
	public Point2D getPosition() {
		return position == null ? null : (Point2D) position.clone();
	}

	public T getTarget() {
		return target;
	}

	public void setPosition(Point2D position) {
		this.position = position == null ? null : (Point2D) position.clone();
	}

	/**
	 * The target is kept by reference, not copied.
	 */
	public void setTarget(T target) {
		this.target = target;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + " " + target + (position == null ? "" : " at " + position); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}
}
