/*
 * Registers under its own class name and builds one PageImporter per document; the args given to
 * basicCreateDocumentProcessor are not passed on.
 */
package com.rentatix.pdf.processor.pageimporter;

import de.obvara.document.model.IDocument;
import de.obvara.processor.common.CommonProcessor;
import de.obvara.processor.document.common.CommonDocumentProcessorFactory;
import de.obvara.tools.functor.IArgs;

/**
 * Creates {@link PageImporter}s.
 */
public class PageImporterFactory extends CommonDocumentProcessorFactory {

	public static final String ID = PageImporterFactory.class.getName();

	public PageImporterFactory() {
		super();
		setId(ID);
	}

	@Override
	protected CommonProcessor basicCreateDocumentProcessor(IDocument document, IArgs args) {
		// Each call returns a new importer bound to this factory.
		return new PageImporter(this, document);
	}
}
