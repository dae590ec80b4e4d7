/*
 * Creates TextViewerControlRenderer instances for TextViewerControl content that the base factory
 * also accepts; the renderer itself ignores that content and follows the active viewer instead.
 */
package com.rentatix.aspect.renderers;

import com.rentatix.application.aspect.AspectRenderer;
import com.rentatix.application.aspect.AspectRendererFactory;

import de.obvara.stage.trusted.text.app.TextViewerControl;
import de.obvara.tools.functor.IArgs;

public class TextViewerControlRendererFactory extends AspectRendererFactory {

	@Override
	protected AspectRenderer basicCreateAspectRenderer(IArgs args) {
		return new TextViewerControlRenderer();
	}

	@Override
	public boolean supports(Object content) {
		if (!super.supports(content)) {
			return false;
		}
		if (content instanceof TextViewerControl == false) {
			return false;
		}
		return true;
	}

}
