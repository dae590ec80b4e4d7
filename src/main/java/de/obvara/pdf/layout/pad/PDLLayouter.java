package de.obvara.pdf.layout.pad;

import java.awt.geom.Rectangle2D;

/**
 * Hands out the room of a layout rectangle line by line from the top.
 */
public class PDLLayouter {

	/**
	 * Coordinates grow upwards as in PDF, so lines are handed out from getMaxY downwards.
	 */
	private final Rectangle2D rect;

	private double used;

	public PDLLayouter(Rectangle2D rect) {
		this.rect = rect;
	}

	/**
	 * The baseline of a new line of <code>height</code> (with <code>ascent</code>), or NaN when
	 * it does not fit any more.
	 */
	public double allocateLine(double height, double ascent) {
		// The 0.001 lets a line that fills the rest exactly still fit despite rounding; with
		// height 100 and 85.6 used, a 14.4 line fits.
		if (used + height > rect.getHeight() + 0.001) {
			return Double.NaN;
		}
		// Example: maxY 800, 14.4 used and ascent 10.8 give the baseline 774.8.
		double baseline = rect.getMaxY() - used - ascent;
		used += height;
		return baseline;
	}

	/**
	 * Skip vertical room (as far as there is).
	 */
	public void skip(double height) {
		// Clamped so used never passes the height; after skipping to the bottom only lines of
		// height 0 still fit.
		used = Math.min(rect.getHeight(), used + height);
	}

	public Rectangle2D getRect() {
		return rect;
	}

	/**
	 * The room already used from the top.
	 */
	public double getUsed() {
		return used;
	}
}
