/*
 * Creates CompositeStatementAspectRenderer instances. It accepts content only when the base class
 * check passes and the content is a CompositeStatement.
 */
package com.rentatix.aspect.renderers;

import com.rentatix.application.aspect.AspectRenderer;
import com.rentatix.application.aspect.AspectRendererFactory;

import de.obvara.tools.assessment.CompositeStatement;
import de.obvara.tools.functor.IArgs;

public class CompositeStatementAspectRendererFactory extends
		AspectRendererFactory {

	@Override
	protected AspectRenderer basicCreateAspectRenderer(IArgs args) {
		// The args are ignored, and each call returns a new renderer.
		return new CompositeStatementAspectRenderer();
	}

	@Override
	public boolean supports(Object content) {
		if(!super.supports(content)) {
			return false;
		}
		if (!(content instanceof CompositeStatement)) {
			return false;
		}
		return true;
	}

}
