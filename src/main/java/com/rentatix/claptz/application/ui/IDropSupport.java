package com.rentatix.claptz.application.ui;

/**
 * A part that accepts drops (files, objects dragged inside the application).
 */
public interface IDropSupport {

	/**
	 * The drop target of the part.
	 */
	public IDropTarget getDropTarget();

}
