/*
 * Makes the FDF importer factory read XFDF and offer the "xfdf" extension, with texts keyed by
 * this class's name.
 */
package com.rentatix.pdf.exchange.xfdf;

/**
 * Creates {@link FormDataImporter}s reading XFDF.
 */
public class XFDFImporterFactory extends FDFImporterFactory {

	public static final String ID = "com.rentatix.pdf.exchange.xfdf.XFDFImporterFactory"; //$NON-NLS-1$

	@Override
	protected String getFileExtension() {
		return "xfdf"; //$NON-NLS-1$
	}

	@Override
	protected boolean isXml() {
		return true;
	}
}
