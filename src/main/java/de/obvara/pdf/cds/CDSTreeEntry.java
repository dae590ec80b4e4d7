package de.obvara.pdf.cds;

import de.obvara.pdf.cos.COSObject;

/**
 * One entry of a name or number tree: key and value.
 */
public class CDSTreeEntry {

	private final Object key;

	private final COSObject value;

	/**
	 * The key is not checked; CDSNameTreeNode always passes a String.
	 */
	public CDSTreeEntry(Object key, COSObject value) {
		this.key = key;
		this.value = value;
	}

	/**
	 * The key: a String for name trees, an Integer for number trees.
	 */
	public Object getKey() {
		return key;
	}

	public COSObject getValue() {
		return value;
	}

	@Override
	public String toString() {
		return key + "=" + value; //$NON-NLS-1$
	}
}
