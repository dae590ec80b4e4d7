package com.rentatix.instrument.bookmarks;

/**
 * The state of the bookmark editor. The state is stored with the viewed
 * processor.
 */
public class BookmarksState {
	/**
	 * Tree elements that were expanded; null until filled, which restoreState passes to the viewer
	 * as it is.
	 */
	private Object[] expandedElements;

	public Object[] getExpandedElements() {
		return expandedElements;
	}

	public void setExpandedElements(Object[] expandedElements) {
		this.expandedElements = expandedElements;
	}
}
