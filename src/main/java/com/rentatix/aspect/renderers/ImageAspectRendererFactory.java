/*
 * Creates ImageAspectRenderer instances. It accepts content only when the base class check passes
 * and the content is SWT ImageData.
 */
package com.rentatix.aspect.renderers;

import com.rentatix.application.aspect.AspectRenderer;
import com.rentatix.application.aspect.AspectRendererFactory;

import de.obvara.tools.functor.IArgs;

import org.eclipse.swt.graphics.ImageData;

public class ImageAspectRendererFactory extends AspectRendererFactory {

	@Override
	protected AspectRenderer basicCreateAspectRenderer(IArgs args) {
		// The args are ignored, and each call returns a new renderer.
		return new ImageAspectRenderer();
	}

	@Override
	public boolean supports(Object content) {
		if(!super.supports(content)) {
			return false;
		}
		if (!(content instanceof ImageData)) {
			return false;
		}
		return true;
	}

}
