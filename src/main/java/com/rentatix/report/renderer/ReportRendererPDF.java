package com.rentatix.report.renderer;

import de.obvara.document.model.IDocument;
import de.obvara.processor.model.IProcessor;
import de.obvara.tools.factory.FactoryTools;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.ByteArrayLocator;
import de.obvara.tools.locator.ILocator;

import java.nio.charset.StandardCharsets;

/**
 * The PDF report renderer: fills its (HTML) template and turns the HTML into a PDF document
 * with the HTML importer.
 */
public class ReportRendererPDF extends HTMLBasedReportRenderer {

	public static final String HTML_IMPORTER = "com.rentatix.pdf.exchange.html.HTMLImporterFactory"; //$NON-NLS-1$

	/**
	 * On by default; handed to the importer as "pdfaCompliant".
	 */
	private boolean pdfaCompliant = true;

	public ReportRendererPDF(IFactory factory) {
		super(factory);
	}

	public boolean isPdfaCompliant() {
		return pdfaCompliant;
	}

	/**
	 * The PDF of the HTML (imported into a new PDF document).
	 */
	@SuppressWarnings("rawtypes")
	protected IDocument renderPDF(ILocator htmlLocator) throws Exception {
		IArgs args = Args.create();
		args.put("importLocator", htmlLocator); //$NON-NLS-1$
		args.put("pdfaCompliant", Boolean.valueOf(pdfaCompliant)); //$NON-NLS-1$
		// The importer is created by its factory id and started right away, with no report
		// locator.
		IProcessor importer = (IProcessor) FactoryTools.createInstance(HTML_IMPORTER, args);
		importer.start();
		// An Exception is rethrown as it is; an Error or other Throwable is wrapped.
		if (importer.isFailed()) {
			Throwable e = importer.getException();
			throw e instanceof Exception ? (Exception) e : new Exception(e);
		}
		return (IDocument) importer.getResult();
	}

	@Override
	protected IDocument renderReport(Object model) throws Exception {
		String html = renderHTML(model);
		String name = getReportName() == null ? "report" : getReportName(); //$NON-NLS-1$
		// The HTML goes to the importer as UTF-8 bytes in memory, named after the report or
		// "report".
		return renderPDF(new ByteArrayLocator(html.getBytes(StandardCharsets.UTF_8), name, "html")); //$NON-NLS-1$
	}

	public void setPdfaCompliant(boolean pdfaCompliant) {
		this.pdfaCompliant = pdfaCompliant;
	}
}
