package com.rentatix.report.common;

/**
 * The HTML renderer of a model (whichever registered renderer renders the model into HTML).
 */
public class HTMLReportRendererFactory extends ModelRendererDispatchFactory {

	public static final String ID = HTMLReportRendererFactory.class.getName();

	public HTMLReportRendererFactory() {
		super();
		setId(ID);
	}

	@Override
	protected String getRenderedDocumentTypeId() {
		// Must equal the id of the renderers' document type; lookup compares the ids as strings.
		return "com.rentatix.document.html.HTMLDocumentType"; //$NON-NLS-1$
	}
}
