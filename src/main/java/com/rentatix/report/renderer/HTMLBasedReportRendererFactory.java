package com.rentatix.report.renderer;

import com.rentatix.report.base.IReportRenderer;

import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

/**
 * Creates renderers producing HTML from a template (HTML reports, and PDF reports made from
 * HTML).
 *
 * @param <R>
 *            the renderer class
 * @param <M>
 *            the model class
 */
public abstract class HTMLBasedReportRendererFactory<R extends IReportRenderer, M>
		extends TemplateBasedReportRendererFactory<R, M> {

	protected HTMLBasedReportRendererFactory() {
		super();
	}

	protected abstract HTMLBasedReportRenderer basicCreateHTMLBasedReportRenderer(M model, IArgs args)
			throws ObjectCreationException;

	@Override
	protected TemplateBasedReportRenderer basicCreateTemplateBasedReportRenderer(M model, IArgs args)
			throws ObjectCreationException {
		// Narrows the created renderer to an HTML based one; the superclass then fills in the
		// template and document type.
		return basicCreateHTMLBasedReportRenderer(model, args);
	}
}
