package de.obvara.viewer.ui;

import de.obvara.tools.event.INotificationSupport;

/**
 * A control selecting a scale or zoom mode: sends {@link SelectEvent}s for "scale" and "zoom".
 */
public interface IZoomSelector extends INotificationSupport {

	/**
	 * The scale is a boxed Double, so the argument may be null.
	 */
	public void setScale(Double scale);

}
