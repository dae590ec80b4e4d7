package de.obvara.tools.enumeration.common;

import de.obvara.tools.enumeration.EnumItem;
import de.obvara.tools.enumeration.EnumMeta;

/**
 * Horizontal alignment.
 */
public class EnumHAlign extends EnumItem {

	public static final EnumMeta<EnumHAlign> META = getMeta(EnumHAlign.class);

	public static final EnumHAlign LEFT = new EnumHAlign("left");

	public static final EnumHAlign CENTER = new EnumHAlign("center");

	public static final EnumHAlign RIGHT = new EnumHAlign("right");

	static {
		CENTER.setDefault();
	}

	protected EnumHAlign(String id) {
		super(id);
	}

	/** The share of the free space put left of the content: 0, 0.5 or 1. */
	public double getFactor() {
		// For example, 40 free with CENTER puts 20 left of the content. Anything other than LEFT
		// or RIGHT counts as centred.
		return this == LEFT ? 0 : this == RIGHT ? 1 : 0.5;
	}
}
