package com.rentatix.security.app.validation.details;

import org.eclipse.swt.widgets.Control;

/**
 * The control showing one validation details node.
 */
public interface IStateControl {

	public void dispose();

	public Control getControl();

	/**
	 * The node this control was created for.
	 */
	public IStateNode getNode();
}
