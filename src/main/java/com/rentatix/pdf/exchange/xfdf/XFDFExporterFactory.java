/*
 * Switches the FDF exporter factory to XFDF output with the "xfdf" extension; the ID and message
 * keys follow this class's name.
 */
package com.rentatix.pdf.exchange.xfdf;

/**
 * Creates {@link FormDataExporter}s writing XFDF.
 */
public class XFDFExporterFactory extends FDFExporterFactory {

	public static final String ID = "com.rentatix.pdf.exchange.xfdf.XFDFExporterFactory"; //$NON-NLS-1$

	@Override
	public String getFileExtension() {
		return "xfdf"; //$NON-NLS-1$
	}

	@Override
	protected boolean isXml() {
		return true;
	}
}
