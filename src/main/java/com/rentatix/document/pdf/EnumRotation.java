/*
 * Lists the four page rotations as enum items whose id is the angle in degrees, with 0 as the
 * default. getDegrees parses the id back into an int, and labels come from the message bundle
 * under "EnumRotation." plus the id.
 */
package com.rentatix.document.pdf;

import de.obvara.tools.enumeration.EnumItem;
import de.obvara.tools.enumeration.EnumMeta;

/**
 * Page rotations (the /Rotate values 0, 90, 180, 270); the id is the angle in degrees.
 */
public class EnumRotation extends EnumItem {

	@SuppressWarnings("unchecked")
	public static final EnumMeta META = EnumItem.getMeta(EnumRotation.class);

	public static final EnumRotation R0 = new EnumRotation("0"); //$NON-NLS-1$

	public static final EnumRotation R90 = new EnumRotation("90"); //$NON-NLS-1$

	public static final EnumRotation R180 = new EnumRotation("180"); //$NON-NLS-1$

	public static final EnumRotation R270 = new EnumRotation("270"); //$NON-NLS-1$

	static {
		R0.setDefault();
	}

	public EnumRotation(String id) {
		super(id);
	}

	public int getDegrees() {
		// Parses the id, so "270" gives 270; each of the four items shown has an id made only of
		// digits.
		return Integer.parseInt(getId());
	}

	@Override
	public String getLabel() {
		return PACKAGE.Messages.getString("EnumRotation." + getId()); //$NON-NLS-1$
	}
}
