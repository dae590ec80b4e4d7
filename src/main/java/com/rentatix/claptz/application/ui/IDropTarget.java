package com.rentatix.claptz.application.ui;

/**
 * The drop target of a part; it lives as long as the part's component.
 */
public interface IDropTarget {

	/**
	 * Release the target.
	 */
	public void dispose();

}
