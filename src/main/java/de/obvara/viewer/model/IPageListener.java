package de.obvara.viewer.model;

/**
 * Told by a paged viewer when its pages open (are made), close, become visible or invisible.
 */
public interface IPageListener {

	/**
	 * Each call carries the viewer and the page concerned in a PageEvent.
	 */
	public void pageClose(PageEvent event);

	public void pageInvisible(PageEvent event);

	public void pageOpen(PageEvent event);

	public void pageVisible(PageEvent event);

}
