package de.obvara.viewer.model;

import de.obvara.tools.enumeration.EnumItem;
import de.obvara.tools.enumeration.EnumMeta;

/**
 * How a paged viewer scales its pages: at their original size, to fit the page (whole, its
 * width or its height) into the view, at a custom scale, or keeping the current scale.
 */
public class EnumZoom extends EnumItem {

	public static final EnumMeta<EnumZoom> META = getMeta(EnumZoom.class);

	public static final EnumZoom Current = new EnumZoom("current"); //$NON-NLS-1$

	public static final EnumZoom Custom = new EnumZoom("custom"); //$NON-NLS-1$

	public static final EnumZoom FitPage = new EnumZoom("fitPage"); //$NON-NLS-1$

	public static final EnumZoom FitPageHorizontal = new EnumZoom("fitPageHorizontal"); //$NON-NLS-1$

	public static final EnumZoom FitPageVertical = new EnumZoom("fitPageVertical"); //$NON-NLS-1$

	public static final EnumZoom Original = new EnumZoom("original"); //$NON-NLS-1$

	static {
		// Fitting the page width is the default mode.
		FitPageHorizontal.setDefault();
	}

	protected EnumZoom(String id) {
		super(id);
	}

	/**
	 * True if the scale follows the size of the view.
	 */
	public boolean isFit() {
		return this == FitPage || this == FitPageHorizontal || this == FitPageVertical;
	}

	/**
	 * The scale at which a page of the size fits the view in this mode (the current scale for the
	 * modes not fitting).
	 */
	public double computeScale(double pageWidth, double pageHeight, double viewWidth, double viewHeight,
			double currentScale) {
		if (this == Original) {
			return 1.0;
		}
		// A size of zero or less would give a division by zero or a negative scale, so the current
		// scale is kept.
		if (pageWidth <= 0 || pageHeight <= 0 || viewWidth <= 0 || viewHeight <= 0) {
			return currentScale;
		}
		// For example, a page 600 wide and 800 high in a view of 300 by 600 gives 0.5 horizontally
		// and 0.75 vertically, and FitPage takes 0.5.
		double horizontal = viewWidth / pageWidth;
		double vertical = viewHeight / pageHeight;
		if (this == FitPage) {
			return Math.min(horizontal, vertical);
		}
		if (this == FitPageHorizontal) {
			return horizontal;
		}
		if (this == FitPageVertical) {
			return vertical;
		}
		// Current and Custom keep the scale they were given.
		return currentScale;
	}
}
