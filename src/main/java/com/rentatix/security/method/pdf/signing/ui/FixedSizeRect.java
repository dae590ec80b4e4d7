package com.rentatix.security.method.pdf.signing.ui;

/**
 * The fixed size of new visible signature fields, in a length unit (mm, cm, in or pt); PDF works
 * in points (1/72 inch).
 */
public class FixedSizeRect {

	/**
	 * Points per <code>unit</code>.
	 */
	public static double pointsPerUnit(String unit) {
		// A null unit counts as points, and units match without regard to case.
		if (unit == null || "pt".equalsIgnoreCase(unit)) { //$NON-NLS-1$
			return 1;
		}
		if ("mm".equalsIgnoreCase(unit)) { //$NON-NLS-1$
			// There are 25.4 mm to the inch, so 10 mm is about 28.35 pt.
			return 72 / 25.4;
		}
		if ("cm".equalsIgnoreCase(unit)) { //$NON-NLS-1$
			return 72 / 2.54;
		}
		if ("in".equalsIgnoreCase(unit)) { //$NON-NLS-1$
			return 72;
		}
		throw new IllegalArgumentException("unknown unit " + unit); //$NON-NLS-1$
	}

	private final double height;

	private final String unit;

	private final double width;

	public FixedSizeRect(double width, double height, String unit) {
		this.width = width;
		this.height = height;
		this.unit = unit == null ? "pt" : unit; //$NON-NLS-1$
		// Called only to reject an unknown unit here, so the later point conversions cannot throw.
		pointsPerUnit(this.unit);
	}

	public double getHeight() {
		return height;
	}

	public double getHeightAsPoint() {
		return height * pointsPerUnit(unit);
	}

	public String getUnit() {
		return unit;
	}

	public double getWidth() {
		return width;
	}

	public double getWidthAsPoint() {
		return width * pointsPerUnit(unit);
	}

	@Override
	public String toString() {
		return width + "x" + height + unit; //$NON-NLS-1$
	}
}
