package de.obvara.pdf.pd;

import de.obvara.pdf.cos.COSBasedObject;
import de.obvara.pdf.cos.COSDictionary;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSNumber;
import de.obvara.pdf.cos.COSObject;

/**
 * A shading (dictionary, or stream for the mesh types). The meta class chooses the class from
 * /ShadingType: 1 function, 2 axial, 3 radial, 4 free form, 5 lattice form, 6 Coons patch, 7
 * tensor product patch mesh.
 */
public class PDShading extends PDObject {

	public static final COSName DK_ShadingType = COSName.constant("ShadingType"); //$NON-NLS-1$

	public static final COSName DK_ColorSpace = COSName.constant("ColorSpace"); //$NON-NLS-1$

	/**
	 * The meta class choosing the shading class.
	 */
	public static class ShadingMetaClass extends COSBasedObject.MetaClass<COSBasedObject> {
		public ShadingMetaClass(Class<?> instanceClass,
				java.util.function.Function<COSObject, ? extends COSBasedObject> constructor) {
			super(instanceClass, constructor);
		}

		@Override
		protected COSBasedObject.MetaClass doDetermineClass(COSObject object) {
			// Mesh shadings are streams, so their dictionary is the stream's. Anything else must
			// be a dictionary.
			COSDictionary dict = object.asStream() != null ? object.asStream().getDict() : object.asDictionary();
			if (dict == null) {
				return null;
			}
			COSNumber type = dict.get(DK_ShadingType).asNumber();
			// A missing or non-numeric type reads as 0. Types 0 to 2 and unknown types stay
			// PDShading, since only 3 to 7 have subclasses.
			switch (type == null ? 0 : type.intValue()) {
			case 3:
				return PDRadialShading.META;
			case 4:
				return PDFreeFormShading.META;
			case 5:
				return PDLatticeFormShading.META;
			case 6:
				return PDCoonsShading.META;
			case 7:
				return PDTensorProductShading.META;
			default:
				return PDShading.META;
			}
		}
	}

	public static final COSBasedObject.MetaClass META = new ShadingMetaClass(PDShading.class, PDShading::new);

	protected PDShading(COSObject object) {
		super(object);
	}

	/**
	 * The shading type.
	 */
	public int getShadingType() {
		return getFieldInt(DK_ShadingType, 0);
	}
}
