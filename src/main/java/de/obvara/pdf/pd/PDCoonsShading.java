/*
 * Wraps a type 6 shading; ShadingMetaClass builds instances from COS objects through the
 * constructor reference.
 */
package de.obvara.pdf.pd;

import de.obvara.pdf.cos.COSBasedObject;
import de.obvara.pdf.cos.COSObject;

/**
 * A shading of type 6.
 */
public class PDCoonsShading extends PDShading {

	public static final COSBasedObject.MetaClass META = new ShadingMetaClass(PDCoonsShading.class, PDCoonsShading::new);

	protected PDCoonsShading(COSObject object) {
		super(object);
	}
}
