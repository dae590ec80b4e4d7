package com.rentatix.security.certstore;

/**
 * Selects certificate library nodes.
 */
public interface ICertificateNodeFilter {

	/**
	 * Returns true to keep the node.
	 */
	public boolean accept(ICertificateNode node);
}
