package com.rentatix.claptz.tools.ui.swt;

import org.eclipse.swt.widgets.Menu;

/**
 * Fills a popup menu each time it is shown.
 */
public interface IMenuCustomizer {

	/**
	 * Add the items for the current state to the (emptied) <code>menu</code>.
	 */
	public void customizeMenu(Menu menu);

}
