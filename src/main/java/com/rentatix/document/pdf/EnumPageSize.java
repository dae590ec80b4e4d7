package com.rentatix.document.pdf;

import de.obvara.tools.enumeration.EnumItem;
import de.obvara.tools.enumeration.EnumMeta;

/**
 * Standard page sizes, width and height in points (1/72 inch). {@link #Custom} stands for a
 * size given as "width*height".
 */
public class EnumPageSize extends EnumItem {

	@SuppressWarnings("unchecked")
	public static final EnumMeta META = EnumItem.getMeta(EnumPageSize.class);

	/**
	 * Sizes are portrait: the width is always the shorter side.
	 */
	public static final EnumPageSize A3 = new EnumPageSize("A3", 842, 1191); //$NON-NLS-1$

	public static final EnumPageSize A4 = new EnumPageSize("A4", 595, 842); //$NON-NLS-1$

	public static final EnumPageSize A5 = new EnumPageSize("A5", 420, 595); //$NON-NLS-1$

	public static final EnumPageSize Letter = new EnumPageSize("Letter", 612, 792); //$NON-NLS-1$

	public static final EnumPageSize Legal = new EnumPageSize("Legal", 612, 1008); //$NON-NLS-1$

	public static final EnumPageSize Custom = new EnumPageSize("Custom", 0, 0); //$NON-NLS-1$

	static {
		A4.setDefault();
	}

	/**
	 * The size for an id or a "width*height" string (points); anything else gives the default
	 * size.
	 */
	public static float[] parseSize(String value) {
		if (value != null) {
			int star = value.indexOf('*');
			// star > 0 needs a width before the star, so "*300" goes on to the id lookup.
			if (star > 0) {
				try {
					// Blanks around the numbers are trimmed: " 500 * 700 " gives {500, 700}. A
					// zero, negative or unparseable part falls through to the lookup.
					float w = Float.parseFloat(value.substring(0, star).trim());
					float h = Float.parseFloat(value.substring(star + 1).trim());
					if (w > 0 && h > 0) {
						return new float[] { w, h };
					}
				} catch (NumberFormatException e) {
					// default below
				}
			}
		}
		EnumPageSize size = (EnumPageSize) META.getItemOrDefault(value);
		// Custom has no size of its own (0 x 0), so the default size is used in its place.
		if (size == Custom) {
			size = (EnumPageSize) META.getDefault();
		}
		return new float[] { size.getWidth(), size.getHeight() };
	}

	private final float height;

	private final float width;

	public EnumPageSize(String id, float width, float height) {
		super(id);
		this.width = width;
		this.height = height;
	}

	public float getHeight() {
		return height;
	}

	@Override
	public String getLabel() {
		return PACKAGE.Messages.getString("EnumPageSize." + getId()); //$NON-NLS-1$
	}

	public float getWidth() {
		return width;
	}
}
