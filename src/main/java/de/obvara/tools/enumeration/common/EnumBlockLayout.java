package de.obvara.tools.enumeration.common;

import de.obvara.tools.enumeration.EnumItem;
import de.obvara.tools.enumeration.EnumMeta;

/**
 * How a text block and an icon share a box: side by side or one above the other.
 */
public class EnumBlockLayout extends EnumItem {

	public static final EnumMeta<EnumBlockLayout> META = getMeta(EnumBlockLayout.class);

	public static final EnumBlockLayout TEXT_LEFT_OF_ICON = new EnumBlockLayout("textLeftOfIcon", true);

	public static final EnumBlockLayout TEXT_RIGHT_OF_ICON = new EnumBlockLayout("textRightOfIcon", true);

	public static final EnumBlockLayout TEXT_ABOVE_ICON = new EnumBlockLayout("textAboveIcon", false);

	public static final EnumBlockLayout TEXT_BELOW_ICON = new EnumBlockLayout("textBelowIcon", false);

	static {
		// This runs after the constants above are created and registered. Without it the default
		// would be the first, TEXT_LEFT_OF_ICON.
		TEXT_RIGHT_OF_ICON.setDefault();
	}

	/**
	 * True for the left and right variants, false for above and below.
	 */
	private final boolean horizontal;

	protected EnumBlockLayout(String id, boolean horizontal) {
		super(id);
		this.horizontal = horizontal;
	}

	/** Text and icon side by side. */
	public boolean isHorizontal() {
		return horizontal;
	}

	/** Text and icon one above the other. */
	public boolean isVertical() {
		return !horizontal;
	}
}
