/*
 * Holds how a shape is drawn: border color, border width and fill color. A new style has a black
 * border of width 1 and no fill. Equality and hash cover all three fields.
 */
package de.obvara.tools.swt;

import java.awt.Color;
import java.util.Objects;

/**
 * How a shape is drawn: border color and width, inner (fill) color; a null color is not
 * drawn.
 */
public class ShapeStyle implements Cloneable {

	private Color borderColor = Color.BLACK;

	private float borderWidth = 1;

	private Color innerColor;

	/**
	 * Returns a field-by-field clone. The class is Cloneable, so the catch cannot be reached.
	 * java.awt.Color is immutable, so the copy can share the color objects.
	 */
	public ShapeStyle copy() {
		try {
			return (ShapeStyle) clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof ShapeStyle)) {
			return false;
		}
		ShapeStyle other = (ShapeStyle) obj;
		// Float.compare treats two NaN widths as equal and tells 0.0 from -0.0. This matches the
		// boxed Float that Objects.hash uses in hashCode.
		return Objects.equals(borderColor, other.borderColor)
				&& Float.compare(borderWidth, other.borderWidth) == 0
				&& Objects.equals(innerColor, other.innerColor);
	}

	public Color getBorderColor() {
		return borderColor;
	}

	public float getBorderWidth() {
		return borderWidth;
	}

	public Color getInnerColor() {
		return innerColor;
	}

	@Override
	public int hashCode() {
		return Objects.hash(borderColor, borderWidth, innerColor);
	}

	public void setBorderColor(Color borderColor) {
		this.borderColor = borderColor;
	}

	public void setBorderWidth(float borderWidth) {
		this.borderWidth = borderWidth;
	}

	public void setInnerColor(Color innerColor) {
		this.innerColor = innerColor;
	}

	@Override
	public String toString() {
		return "ShapeStyle border=" + borderColor + "/" + borderWidth + " inner=" + innerColor;
	}
}
