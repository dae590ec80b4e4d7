package com.rentatix.report.renderer;

import com.rentatix.document.text.Text;

import de.obvara.document.model.IDocument;
import de.obvara.tools.factory.IFactory;

/**
 * The plain text report renderer: the filled template as a text document.
 */
public class ReportRendererText extends TemplateBasedReportRenderer {

	public ReportRendererText(IFactory factory) {
		super(factory);
	}

	@Override
	protected IDocument renderReport(Object model) throws Exception {
		// The text is stored as UTF-8, the encoding the template is read with.
		return createDocument(new Text(renderTemplate(model), "UTF-8"), "txt"); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
