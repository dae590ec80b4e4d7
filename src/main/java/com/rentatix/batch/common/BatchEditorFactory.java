/*
 * Factory for the batch editor: it casts the given document to BatchDocument and wraps it in a
 * BatchEditor owned by this factory.
 */
package com.rentatix.batch.common;

import com.rentatix.application.processor.DocumentViewPartProcessor;
import com.rentatix.application.processor.DocumentViewPartProcessorFactory;
import com.rentatix.document.batch.BatchDocument;

import de.obvara.document.model.IDocument;
import de.obvara.tools.functor.IArgs;

public class BatchEditorFactory extends DocumentViewPartProcessorFactory {
	public static final String ID = "com.rentatix.batch.common.BatchEditorFactory";

	@Override
	protected DocumentViewPartProcessor basicCreateDocumentViewPartProcessor(
			IDocument document, IArgs args) {
		// The args are not used, and a document that is not a BatchDocument raises
		// ClassCastException.
		return new BatchEditor(this, (BatchDocument) document);
	}
}
