/*
 * A shading subclass for /ShadingType 7, which ShadingMetaClass selects when that entry holds 7;
 * it adds nothing beyond PDShading.
 */
package de.obvara.pdf.pd;

import de.obvara.pdf.cos.COSBasedObject;
import de.obvara.pdf.cos.COSObject;

/**
 * A shading of type 7.
 */
public class PDTensorProductShading extends PDShading {

	public static final COSBasedObject.MetaClass META = new ShadingMetaClass(PDTensorProductShading.class, PDTensorProductShading::new);

	protected PDTensorProductShading(COSObject object) {
		super(object);
	}
}
