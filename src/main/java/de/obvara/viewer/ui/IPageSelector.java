package de.obvara.viewer.ui;

import de.obvara.tools.event.INotificationSupport;

/**
 * A control selecting a page (from 1): sends a {@link SelectEvent} for "currentPageIndex".
 */
public interface IPageSelector extends INotificationSupport {

	/**
	 * The count sets how many pages the control can offer; indexes count from 1.
	 */
	public void setPageCount(int count);

	/**
	 * The index counts from 1, like the value sent for "currentPageIndex".
	 */
	public void setPageIndex(int index);

}
