package de.obvara.pdf.rendering.misc;

import de.obvara.cwt.environment.IGraphicsContext;
import de.obvara.pdf.pd.PDAnnotation;
import de.obvara.pdf.pd.PDPage;
import de.obvara.pdf.rendering.page.PageRenderingOption;

import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.pdmodel.interactive.annotation.AnnotationFilter;

import java.util.Map;

/**
 * Renders the appearances of the annotations of a page (form fields, signatures, markup) over
 * its content. In print mode only the annotations flagged for printing are drawn, on screen all
 * but the hidden and no-view ones.
 */
public class FieldContentRenderer extends CommonPageRenderer {

	/**
	 * The filter choosing the annotations drawn for the rendering options.
	 */
	@SuppressWarnings("rawtypes")
	protected AnnotationFilter createFilter(Map renderOptions) {
		if (PageRenderingOption.isPrintMode(renderOptions)) {
			// In print mode only annotations flagged for printing are drawn, and never hidden
			// ones.
			return annotation -> annotation.isPrinted() && !annotation.isHidden();
		}
		return annotation -> !annotation.isHidden() && !annotation.isNoView();
	}

	/**
	 * Renders the appearance of one annotation.
	 */
	@SuppressWarnings("rawtypes")
	public void renderAnnotation(PDAnnotation annotation, Map renderOptions, IGraphicsContext context) {
		PDPage page = annotation.getPage();
		if (page == null) {
			return;
		}
		COSDictionary dict = annotation.cosGetDict().cosGetDict();
		AnnotationFilter filter = createFilter(renderOptions);
		// The page layer is drawn through a filter that matches only this annotation's dictionary
		// by identity, still subject to the print or view filter.
		renderLayer(page, renderOptions, context, getScale(context), true,
				a -> a.getCOSObject() == dict && filter.accept(a));
	}

	@Override
	@SuppressWarnings("rawtypes")
	public void renderPage(PDPage page, Map renderOptions, IGraphicsContext context) {
		// Pages without annotations are skipped, sparing a PDFBox render of an empty layer.
		if (page == null || page.getAnnotations().isEmpty()) {
			return;
		}
		renderLayer(page, renderOptions, context, getScale(context), true, createFilter(renderOptions));
	}
}
