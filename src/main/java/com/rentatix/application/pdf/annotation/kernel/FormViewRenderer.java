package com.rentatix.application.pdf.annotation.kernel;

import de.obvara.cwt.environment.IGraphicsContext;
import de.obvara.pdf.pd.PDAnnotation;
import de.obvara.pdf.pd.PDPage;
import de.obvara.pdf.rendering.page.IPageRenderer;

import java.util.Map;

/**
 * Draws, over the page content, the decoration the annotation handlers give their annotations
 * in the interactive view (form field highlighting, link borders ...).
 */
@SuppressWarnings("rawtypes")
public class FormViewRenderer implements IPageRenderer {

	public FormViewRenderer() {
		super();
	}

	/**
	 * Draws the decoration of one annotation: that of its handler.
	 */
	public void renderAnnotation(PDAnnotation annotation, Map renderOptions, IGraphicsContext context) {
		// The handler is looked up by subtype on every draw. An annotation whose subtype has no
		// handler gets no decoration.
		IAnnotationHandler handler = AnnotationHandlerRegistry.get().lookupAnnotationHandler(annotation.cosGetSubtype());
		if (handler != null) {
			handler.renderAnnotation(annotation, renderOptions, context);
		}
	}

	public void renderPage(PDPage page, Map renderOptions, IGraphicsContext context) {
		if (page == null) {
			return;
		}
		// Annotations are drawn in list order, so later ones lie over earlier ones.
		for (PDAnnotation annotation : page.getAnnotations()) {
			renderAnnotation(annotation, renderOptions, context);
		}
	}
}
