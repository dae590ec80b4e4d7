package de.obvara.tools.enumeration.common;

import de.obvara.tools.enumeration.EnumItem;

/**
 * A unit of measure, converted through its size in a base unit.
 */
public class EnumUnit extends EnumItem {

	private final double baseFactor;

	protected EnumUnit(String id, double baseFactor) {
		super(id);
		this.baseFactor = baseFactor;
	}

	/** How many base units one of this unit is. */
	public double getBaseFactor() {
		return baseFactor;
	}

	/** <code>value</code> in this unit expressed in the base unit. */
	public double toBase(double value) {
		// For example, 10 mm with factor 72/25.4 gives about 28.35 pt.
		return value * baseFactor;
	}

	/** <code>value</code> in the base unit expressed in this unit. */
	public double fromBase(double value) {
		// The inverse of toBase; a zero factor would give infinity or NaN.
		return value / baseFactor;
	}
}
