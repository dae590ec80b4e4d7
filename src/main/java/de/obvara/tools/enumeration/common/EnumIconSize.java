package de.obvara.tools.enumeration.common;

import de.obvara.tools.enumeration.EnumItem;
import de.obvara.tools.enumeration.EnumMeta;

/**
 * The sizes icons come in; the code is the index in declaration order.
 */
public class EnumIconSize extends EnumItem {

	public static final EnumMeta<EnumIconSize> META = getMeta(EnumIconSize.class);

	/**
	 * The code is passed explicitly and must equal the declaration index; a new size must keep
	 * that.
	 */
	public static final EnumIconSize SMALL = new EnumIconSize("small", 0, 16);

	public static final EnumIconSize MEDIUM = new EnumIconSize("medium", 1, 24);

	public static final EnumIconSize LARGE = new EnumIconSize("large", 2, 32);

	public static final EnumIconSize XLARGE = new EnumIconSize("xlarge", 3, 48);

	static {
		// Without this the default would still be the first item, SMALL.
		SMALL.setDefault();
	}

	private final int code;

	private final int pixels;

	protected EnumIconSize(String id, int code, int pixels) {
		super(id);
		this.code = code;
		this.pixels = pixels;
	}

	/** The index of the size, 0 for the smallest. */
	public int getCode() {
		return code;
	}

	/** Width and height in pixels. */
	public int getPixels() {
		return pixels;
	}
}
