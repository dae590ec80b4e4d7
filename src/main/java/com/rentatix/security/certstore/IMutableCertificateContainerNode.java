package com.rentatix.security.certstore;

import java.util.Comparator;

/**
 * A certificate library container whose children can be added, removed and reordered.
 */
public interface IMutableCertificateContainerNode extends ICertificateContainerNode {

	/**
	 * Appends the node, moving it away from another mutable parent.
	 */
	public void addChild(ICertificateNode node);

	/**
	 * Insert <code>node</code> at <code>index</code>; -1 appends.
	 */
	public void addChild(ICertificateNode node, int index);

	public int getIndex(ICertificateNode child);

	public void removeChild(ICertificateNode child);

	/**
	 * Sorts the children in place, which changes the display order.
	 */
	public void sort(Comparator<ICertificateNode> comparator);
}
