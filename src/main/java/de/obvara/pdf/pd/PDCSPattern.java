package de.obvara.pdf.pd;

import de.obvara.pdf.cos.COSBasedObject;
import de.obvara.pdf.cos.COSObject;

/**
 * The pattern color space.
 */
public class PDCSPattern extends PDColorSpace {

	public static final COSBasedObject.MetaClass META = new COSBasedObject.MetaClass<PDCSPattern>(PDCSPattern.class, PDCSPattern::new);

	protected PDCSPattern(COSObject object) {
		super(object);
	}

	/**
	 * The underlying color space of an uncolored pattern, or null.
	 */
	public PDColorSpace getBaseColorSpace() {
		// A plain /Pattern name carries no base color space.
		if (cosGetObject().asArray() == null) {
			return null;
		}
		// The base space is the second array element, e.g. DeviceRGB in [/Pattern /DeviceRGB].
		return (PDColorSpace) PDColorSpace.META.createFromCos(cosGetObject().asArray().get(1));
	}
}
