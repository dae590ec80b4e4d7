package com.rentatix.claptz.application.ui;

/**
 * Where a view part wants to be placed in the application window.
 */
public interface ILayoutInfo {

	/**
	 * The area: "N", "S", "W", "E" or "C" (center, the documents).
	 */
	public String getPosition();

}
