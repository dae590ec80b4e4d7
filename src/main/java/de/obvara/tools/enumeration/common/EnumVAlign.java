/*
 * Registers TOP, CENTER and BOTTOM in declaration order. CENTER is marked default, so getDefault
 * returns CENTER rather than the first item.
 */
package de.obvara.tools.enumeration.common;

import de.obvara.tools.enumeration.EnumItem;
import de.obvara.tools.enumeration.EnumMeta;

/**
 * Vertical alignment.
 */
public class EnumVAlign extends EnumItem {

	public static final EnumMeta<EnumVAlign> META = getMeta(EnumVAlign.class);

	public static final EnumVAlign TOP = new EnumVAlign("top");

	public static final EnumVAlign CENTER = new EnumVAlign("center");

	public static final EnumVAlign BOTTOM = new EnumVAlign("bottom");

	static {
		CENTER.setDefault();
	}

	protected EnumVAlign(String id) {
		super(id);
	}

	/** The share of the free space put above the content: 0, 0.5 or 1. */
	public double getFactor() {
		// Any item other than TOP or BOTTOM gets 0.5, so with 20 free points CENTER puts 10 above
		// the content.
		return this == TOP ? 0 : this == BOTTOM ? 1 : 0.5;
	}
}
