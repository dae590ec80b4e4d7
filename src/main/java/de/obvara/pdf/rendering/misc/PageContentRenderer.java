package de.obvara.pdf.rendering.misc;

import de.obvara.cwt.environment.IGraphicsContext;
import de.obvara.pdf.pd.PDPage;

import java.util.Map;

/**
 * Renders the content of a page (without its annotations) through PDFBox at the resolution of
 * the graphics context. The last images rendered are kept while page content, boxes and
 * resolution stay the same.
 */
public class PageContentRenderer extends CommonPageRenderer {

	@Override
	@SuppressWarnings("rawtypes")
	public void renderPage(PDPage page, Map renderOptions, IGraphicsContext context) {
		if (page == null) {
			return;
		}
		// A filter that accepts no annotation draws the page content alone.
		renderLayer(page, renderOptions, context, getScale(context), false, annotation -> false);
	}

	@Override
	protected boolean isCached() {
		// Content images are kept across paints. The key covers content, crop box, rotation,
		// resources and resolution.
		return true;
	}
}
