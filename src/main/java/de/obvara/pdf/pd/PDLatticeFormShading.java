/*
 * Types a shading of type 5; ShadingMetaClass builds instances from their COS object through the
 * given constructor.
 */
package de.obvara.pdf.pd;

import de.obvara.pdf.cos.COSBasedObject;
import de.obvara.pdf.cos.COSObject;

/**
 * A shading of type 5.
 */
public class PDLatticeFormShading extends PDShading {

	public static final COSBasedObject.MetaClass META = new ShadingMetaClass(PDLatticeFormShading.class, PDLatticeFormShading::new);

	protected PDLatticeFormShading(COSObject object) {
		super(object);
	}
}
