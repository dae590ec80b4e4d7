/*
 * Registers four length units in declaration order, giving PT, MM, CM and INCH weights 0 to 3.
 * Each converts to points through its points-per-unit factor, and CM is the default.
 */
package de.obvara.tools.enumeration.common;

import de.obvara.tools.enumeration.EnumMeta;

/**
 * Units of length; the base unit is the PDF point (1/72 inch).
 */
public class EnumDistanceUnit extends EnumUnit {

	public static final EnumMeta<EnumDistanceUnit> META = getMeta(EnumDistanceUnit.class);

	public static final EnumDistanceUnit PT = new EnumDistanceUnit("pt", 1.0);

	/**
	 * About 2.835 points per millimetre, so MM.toBase(10) is about 28.35 points.
	 */
	public static final EnumDistanceUnit MM = new EnumDistanceUnit("mm", 72.0 / 25.4);

	public static final EnumDistanceUnit CM = new EnumDistanceUnit("cm", 72.0 / 2.54);

	public static final EnumDistanceUnit INCH = new EnumDistanceUnit("inch", 72.0);

	static {
		CM.setDefault();
	}

	protected EnumDistanceUnit(String id, double pointsPerUnit) {
		super(id, pointsPerUnit);
	}
}
