/*
 * Creates XMLDocumentAspectRenderer instances and accepts only org.w3c.dom.Node content that the
 * base factory also accepts, matching what the renderer's content provider can walk.
 */
package com.rentatix.aspect.renderers;

import com.rentatix.application.aspect.AspectRenderer;
import com.rentatix.application.aspect.AspectRendererFactory;

import de.obvara.tools.functor.IArgs;

import org.w3c.dom.Node;

public class XMLDocumentAspectRendererFactory extends AspectRendererFactory {
	@Override
	protected AspectRenderer basicCreateAspectRenderer(IArgs args) {
		return new XMLDocumentAspectRenderer();
	}

	@Override
	public boolean supports(Object content) {
		if (!super.supports(content)) {
			return false;
		}
		if (content instanceof Node == false) {
			return false;
		}
		return true;
	}
}
