package com.rentatix.security.certstore;

import org.eclipse.swt.widgets.Control;

/**
 * The control presenting one certificate library node.
 */
public interface ICertificateControl {

	/**
	 * The store dialog disposes this control when another node is shown.
	 */
	public Control getControl();

	public ICertificateNode getNode();

	/**
	 * Write pending edits back to the node.
	 */
	public void save();
}
