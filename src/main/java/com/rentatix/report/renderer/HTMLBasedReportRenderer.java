package com.rentatix.report.renderer;

import de.obvara.document.model.IDocument;
import de.obvara.tools.factory.IFactory;

/**
 * A renderer producing HTML from its template; the report is an HTML document.
 */
public class HTMLBasedReportRenderer extends TemplateBasedReportRenderer {

	public HTMLBasedReportRenderer(IFactory factory) {
		super(factory);
	}

	/**
	 * The HTML of the report.
	 */
	protected String renderHTML(Object model) throws Exception {
		// Subclasses can change the HTML here and keep the document creation, as the PDF renderer
		// does.
		return renderTemplate(model);
	}

	@Override
	protected IDocument renderReport(Object model) throws Exception {
		return createDocument(renderHTML(model), "html"); //$NON-NLS-1$
	}
}
