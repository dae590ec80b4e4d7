package de.obvara.pdf.rendering.page;

import java.util.List;

/**
 * Something that draws pages through a list of {@link IPageRenderer}s (viewer, printer).
 */
public interface IPageRenderingSupport {

	public void addPageRenderer(IPageRenderer renderer);

	/**
	 * The renderers the pages are drawn through, one layer each.
	 */
	public List<IPageRenderer> getPageRenderers();

	public void removePageRenderer(IPageRenderer renderer);
}
