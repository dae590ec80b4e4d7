/*
 * Wraps a color space given as a bare family name or as an array headed by that name. The meta
 * class picks the wrapper from the family: Pattern gives PDCSPattern, any other family gives
 * PDColorSpace, and objects without a family give no wrapper.
 */
package de.obvara.pdf.pd;

import de.obvara.pdf.cos.COSArray;
import de.obvara.pdf.cos.COSBasedObject;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;

/**
 * A color space: a family name or an array starting with the family name.
 */
public class PDColorSpace extends PDObject {

	public static final COSName CN_CS_Pattern = COSName.constant("Pattern"); //$NON-NLS-1$

	public static final COSBasedObject.MetaClass META = new COSBasedObject.MetaClass<PDColorSpace>(PDColorSpace.class, PDColorSpace::new) {
		@Override
		protected COSBasedObject.MetaClass doDetermineClass(COSObject object) {
			COSName family = family(object);
			if (family == null) {
				return null;
			}
			return CN_CS_Pattern.equals(family) ? PDCSPattern.META : PDColorSpace.META;
		}
	};

	/**
	 * A name is its own family; an array yields its element 0 only if that is a name, e.g.
	 * [/ICCBased stream] gives ICCBased; anything else gives null.
	 */
	static COSName family(COSObject object) {
		if (object.asName() != null) {
			return object.asName();
		}
		COSArray array = object.asArray();
		return array == null ? null : array.get(0).asName();
	}

	protected PDColorSpace(COSObject object) {
		super(object);
	}

	@Override
	public de.obvara.pdf.cos.COSDictionary cosGetDict() {
		return null;
	}

	/**
	 * The family name (DeviceRGB, ICCBased, Pattern...).
	 */
	public COSName getFamily() {
		return family(cosGetObject());
	}
}
