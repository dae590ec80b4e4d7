package de.obvara.viewer.model;

import java.util.EventObject;

import de.obvara.viewer.common.CommonViewerPage;

/**
 * A page of a paged viewer opened, closed, became visible or invisible.
 */
public class PageEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Transient because pages are not serializable. After deserialization this field is null.
	 */
	private final transient CommonViewerPage<?> viewerPage;

	public PageEvent(IPagedViewer<?, ?, ?, ?> viewer, CommonViewerPage<?> viewerPage) {
		super(viewer);
		this.viewerPage = viewerPage;
	}

	public IPagedViewer<?, ?, ?, ?> getViewer() {
		// The source is always the viewer passed to the constructor.
		return (IPagedViewer<?, ?, ?, ?>) getSource();
	}

	public CommonViewerPage<?> getViewerPage() {
		return viewerPage;
	}
}
