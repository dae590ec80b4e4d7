package com.rentatix.report.renderer;

import com.rentatix.report.base.IReportRenderer;
import com.rentatix.report.common.CommonReportRendererFactory;

import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

/**
 * Creates template based renderers: the renderer gets the template
 * ({@link #getTemplateName(Object)}) and the type of the report documents.
 *
 * @param <R>
 *            the renderer class
 * @param <M>
 *            the model class
 */
@SuppressWarnings("unchecked")
public abstract class TemplateBasedReportRendererFactory<R extends IReportRenderer, M>
		extends CommonReportRendererFactory<R, M> {

	protected TemplateBasedReportRendererFactory() {
		super();
	}

	@Override
	protected R basicCreateReportRenderer(M model, IArgs args) throws ObjectCreationException {
		TemplateBasedReportRenderer renderer = basicCreateTemplateBasedReportRenderer(model, args);
		if (renderer != null) {
			// As in the superclass, values the renderer already has are kept.
			if (renderer.getTemplateName() == null) {
				renderer.setTemplateName(getTemplateName(model));
			}
			if (renderer.getRenderedDocumentType() == null) {
				renderer.setRenderedDocumentType(getRenderedDocumentType());
			}
		}
		// A null renderer passes through; the superclass then skips its defaults and returns null.
		return (R) renderer;
	}

	protected abstract TemplateBasedReportRenderer basicCreateTemplateBasedReportRenderer(M model, IArgs args)
			throws ObjectCreationException;

	/**
	 * The template file for the model.
	 */
	protected abstract String getTemplateName(M model);
}
