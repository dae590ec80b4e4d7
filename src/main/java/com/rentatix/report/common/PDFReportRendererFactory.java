package com.rentatix.report.common;

/**
 * The PDF renderer of a model (whichever registered renderer renders the model into PDF).
 */
public class PDFReportRendererFactory extends ModelRendererDispatchFactory {

	public static final String ID = PDFReportRendererFactory.class.getName();

	public PDFReportRendererFactory() {
		super();
		setId(ID);
	}

	@Override
	protected String getRenderedDocumentTypeId() {
		// Compared with each renderer factory's document type id; without an exact match no
		// renderer is found.
		return "com.rentatix.document.pdf.PDFDocumentType"; //$NON-NLS-1$
	}
}
