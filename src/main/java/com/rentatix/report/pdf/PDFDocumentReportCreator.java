/*
 * Builds a report for the processed document by calling the generic report creator functor. When
 * the append flag is set and the report's type id is the PDF document type, the report's pages are
 * imported after the last page of the processed document. That document is acquired and becomes
 * the result, and the report is released. Otherwise the report itself becomes the result.
 */
package com.rentatix.report.pdf;

import com.rentatix.report.base.IDocumentReportCreator;
import com.rentatix.report.common.GenericDocumentReportCreatorFactory;

import de.obvara.document.model.IDocument;
import de.obvara.processor.document.common.CommonDocumentProcessor;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.FunctorTools;
import de.obvara.tools.functor.IArgs;

/**
 * Create a report for the document and, if requested, append the PDF report
 * pages to the end of the document.
 */
public class PDFDocumentReportCreator extends CommonDocumentProcessor implements
		IDocumentReportCreator {

	public static final String ARG_APPEND = "append";

	/**
	 * Defaults to false, so the report is returned on its own unless this is set.
	 */
	private boolean append;

	protected PDFDocumentReportCreator(IFactory factory, IDocument document) {
		super(factory, document);
	}

	/**
	 * Passes prefixed arguments to the page importer functor, which inserts every page of
	 * sourceDocument after the last page of document.
	 */
	protected void append(IDocument document, IDocument sourceDocument)
			throws Exception {
		IArgs args = Args.create();
		args.put("document", document);
		args.put("sourceDocument", sourceDocument);
		args.put(ArgTools.prefix("document", "page"), "last");
		args.put(ArgTools.prefix("document", "beforeAfter"), "after");
		args.put(ArgTools.prefix("sourceDocument", "pageRange"), "all");
		FunctorTools.perform(
				"com.rentatix.pdf.processor.pageimporter.PageImporterFactory",
				args);
	}

	@Override
	protected void basicRun() throws Exception {
		IDocument document = createReport(getDocument());
		// Any report whose type is not PDF is returned as-is, even when append is true.
		if (isAppend()
				&& "com.rentatix.document.pdf.PDFDocumentType"
						.equals(document.getType().getId())) {
			try {
				IDocument targetDocument = getDocument();
				append(targetDocument, document);
				// The release in finally still runs if importing fails, so the report is let go on
				// both the success and the exception path.
				targetDocument.acquire();
				setResult(targetDocument);
			} finally {
				document.release(document);
			}
		} else {
			setResult(document);
		}
		ok();
	}

	protected IDocument createReport(IDocument document) throws Exception {
		// The arguments are copied so that adding the document key leaves this processor's own
		// arguments unchanged.
		IArgs args = getArgs().copy();
		args.put("document", document);
		return (IDocument) FunctorTools.perform(
				GenericDocumentReportCreatorFactory.ID, args);
	}

	public boolean isAppend() {
		return append;
	}

	public void setAppend(boolean append) {
		this.append = append;
	}

}
