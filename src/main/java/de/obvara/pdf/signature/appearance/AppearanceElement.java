package de.obvara.pdf.signature.appearance;

import de.obvara.pdf.content.common.CSCreator;
import de.obvara.tools.enumeration.common.EnumHAlign;
import de.obvara.tools.enumeration.common.EnumScaleWhen;
import de.obvara.tools.enumeration.common.EnumVAlign;
import de.obvara.tools.enumeration.common.LayoutOptions;

import java.awt.geom.Rectangle2D;

/**
 * An element of a signature appearance (text, graphics) with a natural size, placed into a box
 * as its {@link LayoutOptions} say: scaled (always, never, when too big or too small,
 * proportionally or not) and aligned.
 */
public abstract class AppearanceElement {

	private LayoutOptions layoutOptions;

	protected AppearanceElement(LayoutOptions layoutOptions) {
		// Null gives default options.
		this.layoutOptions = layoutOptions == null ? new LayoutOptions() : layoutOptions;
	}

	public LayoutOptions getLayoutOptions() {
		return layoutOptions;
	}

	/**
	 * The natural height in user space units.
	 */
	public abstract double getNaturalHeight();

	/**
	 * The natural width in user space units.
	 */
	public abstract double getNaturalWidth();

	/**
	 * The box the element takes when placed into <code>bounds</code>.
	 */
	public Rectangle2D getScaledBoundingBox(Rectangle2D bounds) {
		double w = getNaturalWidth();
		double h = getNaturalHeight();
		double sx = 1;
		double sy = 1;
		// A zero natural size keeps scale 1 and gives an empty box at the aligned position.
		if (w > 0 && h > 0) {
			double fx = bounds.getWidth() / w;
			double fy = bounds.getHeight() / h;
			EnumScaleWhen when = layoutOptions.getScaleWhen();
			boolean scale;
			if (when == EnumScaleWhen.NEVER) {
				scale = false;
			} else if (when == EnumScaleWhen.TOOBIG) {
				// TOOBIG shrinks when either side does not fit; TOOSMALL grows only when both
				// sides have room; any other value, null included, always scales.
				scale = fx < 1 || fy < 1;
			} else if (when == EnumScaleWhen.TOOSMALL) {
				scale = fx > 1 && fy > 1;
			} else {
				scale = true;
			}
			if (scale) {
				if (layoutOptions.isScaleProportional()) {
					// The smaller factor wins: a 100 by 20 element in a 200 by 20 box gets 1 on
					// both axes, not 2 and 1.
					sx = sy = Math.min(fx, fy);
				} else {
					sx = fx;
					sy = fy;
				}
			}
		}
		double width = w * sx;
		double height = h * sy;
		double x = bounds.getX();
		double y = bounds.getY();
		EnumHAlign hAlign = layoutOptions.getHorizontalAlignment();
		if (hAlign == EnumHAlign.CENTER) {
			x += (bounds.getWidth() - width) / 2;
		} else if (hAlign == EnumHAlign.RIGHT) {
			x += bounds.getWidth() - width;
		}
		EnumVAlign vAlign = layoutOptions.getVerticalAlignment();
		// Null counts as top; bottom keeps y, since y grows upwards.
		if (vAlign == EnumVAlign.TOP || vAlign == null) {
			y += bounds.getHeight() - height;
		} else if (vAlign == EnumVAlign.CENTER) {
			y += (bounds.getHeight() - height) / 2;
		}
		return new Rectangle2D.Double(x, y, width, height);
	}

	public void setLayoutOptions(LayoutOptions layoutOptions) {
		this.layoutOptions = layoutOptions;
	}

	/**
	 * Draw the element into <code>bounds</code>.
	 */
	public abstract void writeOn(CSCreator cs, Rectangle2D bounds);
}
