/*
 * Creates TableAspectRenderer instances and claims only Map content that the base factory's
 * supports check also accepts.
 */
package com.rentatix.aspect.renderers;

import com.rentatix.application.aspect.AspectRenderer;
import com.rentatix.application.aspect.AspectRendererFactory;

import de.obvara.tools.functor.IArgs;

import java.util.Map;

/**
 * A simple factory for the tabular rendering of {@link Map} content.
 * 
 */
public class TableAspectRendererFactory extends AspectRendererFactory {

	@Override
	protected AspectRenderer basicCreateAspectRenderer(IArgs args) {
		return new TableAspectRenderer();
	}

	@Override
	public boolean supports(Object content) {
		if (!super.supports(content)) {
			return false;
		}
		// This Map test is added on top of the base check, so content that is not a map is
		// rejected here.
		if (content instanceof Map == false) {
			return false;
		}
		return true;
	}

}
