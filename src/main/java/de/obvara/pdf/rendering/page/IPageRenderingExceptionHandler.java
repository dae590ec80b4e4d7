package de.obvara.pdf.rendering.page;

/**
 * Told about the problems a page renderer meets; may stop the rendering by throwing.
 */
public interface IPageRenderingExceptionHandler {

	/**
	 * Throwing stops the rendering; returning lets the renderer go on.
	 */
	public void error(PageRenderingError error) throws PageRenderingException;

	/**
	 * A warning may be rethrown to stop.
	 */
	public void warning(PageRenderingWarning warning) throws PageRenderingException;
}
