package de.obvara.pdf.rendering.page;

import de.obvara.cwt.environment.IGraphicsContext;
import de.obvara.pdf.pd.PDPage;

import java.util.Map;

/**
 * Draws one layer of a page (content, annotations, decorations) onto a graphics context whose
 * transform maps the page's user space to the device.
 */
public interface IPageRenderer {

	/**
	 * Draws the layer of <code>page</code>. <code>renderOptions</code> may hold
	 * {@link PageRenderingOption#PRINTMODE}.
	 */
	@SuppressWarnings("rawtypes")
	public void renderPage(PDPage page, Map renderOptions, IGraphicsContext context);

	/**
	 * The handler told about rendering problems, or null.
	 */
	public default IPageRenderingExceptionHandler getExceptionHandler() {
		// By default no handler is kept, so the setter below drops its argument and callers must
		// cope with null here.
		return null;
	}

	/**
	 * Set the handler told about rendering problems (null for none).
	 */
	public default void setExceptionHandler(IPageRenderingExceptionHandler handler) {
	}
}
