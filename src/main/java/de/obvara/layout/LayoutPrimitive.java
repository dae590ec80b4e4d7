package de.obvara.layout;

/**
 * An element placed at a point of the layout (e.g. an object drawn on a page).
 */
public class LayoutPrimitive {

	/**
	 * Coordinates stay mutable, so a primitive can move after being placed.
	 */
	private float x;

	private float y;

	public LayoutPrimitive(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	public void setX(float x) {
		this.x = x;
	}

	public void setY(float y) {
		this.y = y;
	}

	@Override
	public String toString() {
		// For example new LayoutPrimitive(1.5f, 2f) prints "LayoutPrimitive(1.5, 2.0)". A subclass
		// prints its own simple name.
		return getClass().getSimpleName() + "(" + x + ", " + y + ")"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}
}
