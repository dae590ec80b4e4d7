package de.obvara.pdf.pd;

import de.obvara.pdf.cos.COSBasedObject;
import de.obvara.pdf.cos.COSDictionary;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;

/**
 * A resource dictionary: named fonts, XObjects, color spaces, patterns, shadings, graphics
 * states and properties.
 */
public class PDResources extends PDObject {

	public static final COSName CN_RT_ColorSpace = COSName.constant("ColorSpace"); //$NON-NLS-1$

	public static final COSName CN_RT_ExtGState = COSName.constant("ExtGState"); //$NON-NLS-1$

	public static final COSName CN_RT_Font = COSName.constant("Font"); //$NON-NLS-1$

	public static final COSName CN_RT_Pattern = COSName.constant("Pattern"); //$NON-NLS-1$

	public static final COSName CN_RT_Properties = COSName.constant("Properties"); //$NON-NLS-1$

	public static final COSName CN_RT_Shading = COSName.constant("Shading"); //$NON-NLS-1$

	public static final COSName CN_RT_XObject = COSName.constant("XObject"); //$NON-NLS-1$

	public static final COSBasedObject.MetaClass META = new COSBasedObject.MetaClass<PDResources>(PDResources.class, PDResources::new) {
		@Override
		protected COSBasedObject.MetaClass doDetermineClass(COSObject object) {
			return object.asDictionary() == null ? null : this;
		}
	};

	protected PDResources(COSObject object) {
		super(object);
	}

	/**
	 * The resource of a kind by name, or the null object.
	 */
	public COSObject cosGetResource(COSName type, COSName name) {
		COSDictionary dict = cosGetResources(type);
		// A missing kind gives the null object rather than Java null. The meta classes then
		// receive a value they reject with null.
		return dict == null ? de.obvara.pdf.cos.COSNull.NULL : dict.get(name);
	}

	/**
	 * The dictionary of a resource kind, or null.
	 */
	public COSDictionary cosGetResources(COSName type) {
		// A kind entry that is not a dictionary counts as missing.
		return cosGetField(type).asDictionary();
	}

	/**
	 * A graphics state by name, or null.
	 */
	public PDExtGState getExtGStateResource(COSName name) {
		return (PDExtGState) PDExtGState.META.createFromCos(cosGetResource(CN_RT_ExtGState, name));
	}

	/**
	 * A shading by name, or null.
	 */
	public PDShading getShadingResource(COSName name) {
		return (PDShading) PDShading.META.createFromCos(cosGetResource(CN_RT_Shading, name));
	}

	/**
	 * A color space by name, or null.
	 */
	public PDColorSpace getColorSpaceResource(COSName name) {
		return (PDColorSpace) PDColorSpace.META.createFromCos(cosGetResource(CN_RT_ColorSpace, name));
	}

	/**
	 * Sets a resource of a kind by name.
	 */
	public void cosSetResource(COSName type, COSName name, COSObject value) {
		COSDictionary dict = cosGetResources(type);
		// The kind dictionary is created on demand. A kind entry that is not a dictionary is
		// replaced by the new one.
		if (dict == null) {
			dict = COSDictionary.create();
			cosSetField(type, dict);
		}
		dict.put(name, value);
	}
}
