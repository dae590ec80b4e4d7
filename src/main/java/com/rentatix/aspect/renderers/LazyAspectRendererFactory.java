/*
 * Resolves a LazyAspect to its real aspect when a renderer is created. It returns whatever
 * renderer the outlet's factory for that aspect builds, never a renderer type of its own. Later
 * content passed through basicSetContent is ignored.
 */
package com.rentatix.aspect.renderers;

import com.rentatix.application.aspect.AspectRenderer;
import com.rentatix.application.aspect.AspectRendererFactory;
import com.rentatix.application.aspect.AspectRendererOutlet;
import com.rentatix.document.pdf.app.trusted.LazyAspect;

import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;

public class LazyAspectRendererFactory extends AspectRendererFactory {

	@Override
	protected AspectRenderer basicCreateAspectRenderer(IArgs args) {
		// The "content" argument must be a LazyAspect, and getAspect is called once, here.
		Object detail = ((LazyAspect) args.get("content")).getAspect();	
		return AspectRendererOutlet.get().lookupRendererFactory(detail)
				.createAspectRenderer(Args.createNamed("content", detail));
	}

	/**
	 * Does nothing, so the renderer keeps the aspect resolved at creation.
	 */
	@Override
	protected void basicSetContent(AspectRenderer renderer, IArgs args) {
		// TODO maybe consider reqesting the aspect and updating the correct renderer?
	}

	@Override
	public boolean supports(Object content) {
		if (!super.supports(content)) {
			return false;
		}
		if (content instanceof LazyAspect) {
			return true;
		}
		return false;
	}
}
