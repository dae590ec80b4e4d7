/*
 * Wraps a type 4 shading; ShadingMetaClass builds instances from COS objects through the
 * constructor reference.
 */
package de.obvara.pdf.pd;

import de.obvara.pdf.cos.COSBasedObject;
import de.obvara.pdf.cos.COSObject;

/**
 * A shading of type 4.
 */
public class PDFreeFormShading extends PDShading {

	public static final COSBasedObject.MetaClass META = new ShadingMetaClass(PDFreeFormShading.class, PDFreeFormShading::new);

	protected PDFreeFormShading(COSObject object) {
		super(object);
	}
}
