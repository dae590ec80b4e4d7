/*
 * A shading subclass for /ShadingType 3, which ShadingMetaClass picks when that entry holds 3; it
 * adds nothing to PDShading.
 */
package de.obvara.pdf.pd;

import de.obvara.pdf.cos.COSBasedObject;
import de.obvara.pdf.cos.COSObject;

/**
 * A shading of type 3.
 */
public class PDRadialShading extends PDShading {

	public static final COSBasedObject.MetaClass META = new ShadingMetaClass(PDRadialShading.class, PDRadialShading::new);

	protected PDRadialShading(COSObject object) {
		super(object);
	}
}
