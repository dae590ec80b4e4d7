package de.obvara.pdf.rendering.misc;

import de.obvara.cwt.environment.IGraphicsContext;
import de.obvara.pdf.pd.PDPage;

import java.util.Map;

/**
 * Renders a quick preview of a page (content and annotations) at a low resolution, drawn while
 * the full renderers are still at work.
 */
public class FastPageContentRenderer extends CommonPageRenderer {

	/**
	 * The preview has at most this many pixels per user space unit.
	 */
	private static final float MAX_SCALE = 0.5f;

	@Override
	@SuppressWarnings("rawtypes")
	public void renderPage(PDPage page, Map renderOptions, IGraphicsContext context) {
		if (page == null) {
			return;
		}
		// Half the context's resolution, at most MAX_SCALE. For example, 3 pixels per unit gives
		// 0.5 and 0.6 gives 0.3.
		float scale = Math.min(getScale(context) / 2, MAX_SCALE);
		// Content and visible annotations are drawn in one pass, with no caching.
		renderLayer(page, renderOptions, context, scale, false, annotation -> !annotation.isHidden()
				&& !annotation.isNoView());
	}
}
