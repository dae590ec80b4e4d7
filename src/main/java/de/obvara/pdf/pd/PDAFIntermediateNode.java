package de.obvara.pdf.pd;

import de.obvara.pdf.cos.COSBasedObject;
import de.obvara.pdf.cos.COSObject;

/**
 * A field without a type of its own: a node grouping fields by name.
 */
public class PDAFIntermediateNode extends PDAcroFormField {

	public static final COSBasedObject.MetaClass META = new FormNodeMetaClass(PDAFIntermediateNode.class,
			PDAFIntermediateNode::new);

	/**
	 * Writes no /FT of its own; inheritable entries it holds pass down to its kids.
	 */
	protected PDAFIntermediateNode(COSObject object) {
		super(object);
	}
}
