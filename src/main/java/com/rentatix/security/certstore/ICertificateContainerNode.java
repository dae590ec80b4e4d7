package com.rentatix.security.certstore;

import java.util.List;

/**
 * A certificate library node holding other nodes.
 */
public interface ICertificateContainerNode extends ICertificateNode {

	/**
	 * The current children, in display order; never <code>null</code>.
	 */
	public List<ICertificateNode> getChildren();

	/**
	 * This is the number of current children.
	 */
	public int size();
}
