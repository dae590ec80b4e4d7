package de.obvara.viewer.model;

/**
 * An {@link IPageListener} doing nothing, to override what is needed.
 */
public class PageListenerAdapter implements IPageListener {

	/**
	 * Subclasses override only the events they need.
	 */
	public PageListenerAdapter() {
		super();
	}

	@Override
	public void pageClose(PageEvent event) {
		// nothing
	}

	@Override
	public void pageInvisible(PageEvent event) {
		// nothing
	}

	@Override
	public void pageOpen(PageEvent event) {
		// nothing
	}

	@Override
	public void pageVisible(PageEvent event) {
		// nothing
	}
}
