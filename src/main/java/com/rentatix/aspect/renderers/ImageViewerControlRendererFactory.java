/*
 * Creates ImageViewerControlRenderer instances. It accepts content only when the base class check
 * passes and the content is an ImageViewerControl; the content itself never reaches the renderer.
 */
package com.rentatix.aspect.renderers;

import com.rentatix.application.aspect.AspectRenderer;
import com.rentatix.application.aspect.AspectRendererFactory;

import de.obvara.stage.trusted.image.app.ImageViewerControl;
import de.obvara.tools.functor.IArgs;

public class ImageViewerControlRendererFactory extends AspectRendererFactory {

	@Override
	protected AspectRenderer basicCreateAspectRenderer(IArgs args) {
		// Each renderer starts its own watchdog in its constructor.
		return new ImageViewerControlRenderer();
	}

	@Override
	public boolean supports(Object content) {
		if(!super.supports(content)) {
			return false;
		}
		if (!(content instanceof ImageViewerControl)) {
			return false;
		}
		return true;
	}

}
