/*
 * Registers under its own class name and builds one PageExporter per document; the args given to
 * basicCreateDocumentProcessor are not passed on.
 */
package com.rentatix.pdf.processor.pageexporter;

import de.obvara.document.model.IDocument;
import de.obvara.processor.common.CommonProcessor;
import de.obvara.processor.document.common.CommonDocumentProcessorFactory;
import de.obvara.tools.functor.IArgs;

/**
 * Creates {@link PageExporter}s.
 */
public class PageExporterFactory extends CommonDocumentProcessorFactory {

	public static final String ID = PageExporterFactory.class.getName();

	public PageExporterFactory() {
		super();
		setId(ID);
	}

	@Override
	protected CommonProcessor basicCreateDocumentProcessor(IDocument document, IArgs args) {
		// Each call returns a new exporter bound to this factory.
		return new PageExporter(this, document);
	}
}
