package de.obvara.pdf.cds;

import java.awt.geom.Rectangle2D;

import de.obvara.pdf.cos.COSArray;
import de.obvara.pdf.cos.COSFixed;
import de.obvara.pdf.cos.COSNumber;
import de.obvara.pdf.cos.COSObject;

/**
 * A PDF rectangle: an array of four numbers, the corners (llx lly urx ury). Changes write
 * through to the array.
 */
public class CDSRectangle {

	/**
	 * The rectangle of an array, or null when it is no array.
	 */
	public static CDSRectangle createFromCOS(COSObject object) {
		if (object == null || object.asArray() == null) {
			return null;
		}
		return new CDSRectangle(object.asArray());
	}

	private final COSArray array;

	public CDSRectangle(COSArray array) {
		this.array = array;
	}

	public CDSRectangle(double x1, double y1, double x2, double y2) {
		this(COSArray.create());
		setCorners(x1, y1, x2, y2);
	}

	public CDSRectangle(Rectangle2D rect) {
		this(rect.getMinX(), rect.getMinY(), rect.getMaxX(), rect.getMaxY());
	}

	/**
	 * A copy on a new array.
	 */
	public CDSRectangle copy() {
		// Reads through get, so entries that are no number become 0 in the copy.
		return new CDSRectangle(getLowerLeftX(), getLowerLeftY(), getUpperRightX(), getUpperRightY());
	}

	/**
	 * The array.
	 */
	public COSArray cosGetArray() {
		return array;
	}

	private float get(int index) {
		COSNumber number = array.get(index).asNumber();
		// An entry that is no number reads as 0.
		return number == null ? 0 : number.floatValue();
	}

	public float getHeight() {
		// Absolute values, so width and height are right for corners in either order.
		return Math.abs(getUpperRightY() - getLowerLeftY());
	}

	public float getLowerLeftX() {
		return get(0);
	}

	public float getLowerLeftY() {
		return get(1);
	}

	public float getUpperRightX() {
		return get(2);
	}

	public float getUpperRightY() {
		return get(3);
	}

	public float getWidth() {
		return Math.abs(getUpperRightX() - getLowerLeftX());
	}

	/**
	 * Moves the rectangle so its first corner is at the point, keeping its size.
	 */
	public void moveTo(float x, float y) {
		// Corners (1,1,4,5) moved to (10,20) give dx 9, dy 19 and corners (10,20,13,24).
		float dx = x - getLowerLeftX();
		float dy = y - getLowerLeftY();
		setCorners(x, y, getUpperRightX() + dx, getUpperRightY() + dy);
	}

	/**
	 * Orders the corners so the first is lower left; returns this.
	 */
	public CDSRectangle normalize() {
		float x1 = getLowerLeftX();
		float y1 = getLowerLeftY();
		float x2 = getUpperRightX();
		float y2 = getUpperRightY();
		// Only corners out of order are rewritten; an ordered array is left untouched.
		if (x1 > x2 || y1 > y2) {
			setCorners(Math.min(x1, x2), Math.min(y1, y2), Math.max(x1, x2), Math.max(y1, y2));
		}
		return this;
	}

	/**
	 * Changes width and height by the given amounts, keeping the first corner.
	 */
	public void resize(float dx, float dy) {
		setCorners(getLowerLeftX(), getLowerLeftY(), getUpperRightX() + dx, getUpperRightY() + dy);
	}

	/**
	 * Sets the corners.
	 */
	public void setCorners(double x1, double y1, double x2, double y2) {
		double[] values = { x1, y1, x2, y2 };
		for (int i = 0; i < 4; i++) {
			// A short array grows to four entries; entries after the fourth are kept.
			if (i >= array.size()) {
				array.add(COSFixed.create((float) values[i]));
			} else if (get(i) != (float) values[i] || array.get(i).asNumber() == null) {
				array.set(i, COSFixed.create((float) values[i]));
			}
		}
	}

	/**
	 * The rectangle with positive width and height.
	 */
	public Rectangle2D toNormalizedRectangle() {
		float x = Math.min(getLowerLeftX(), getUpperRightX());
		float y = Math.min(getLowerLeftY(), getUpperRightY());
		// The origin is the smaller corner on each axis.
		return new Rectangle2D.Float(x, y, getWidth(), getHeight());
	}

	/**
	 * The rectangle as stored: origin at the first corner, extents to the second (may be
	 * negative).
	 */
	public Rectangle2D toRectangle() {
		// Corners (4,5,1,1) give origin (4,5), width -3 and height -4.
		return new Rectangle2D.Float(getLowerLeftX(), getLowerLeftY(), getUpperRightX() - getLowerLeftX(),
				getUpperRightY() - getLowerLeftY());
	}

	@Override
	public String toString() {
		return array.toString();
	}
}
