/*
 * Creates an UnavailableDocumentViewer for the document it is given and passes itself to the
 * viewer as its factory.
 */
package com.rentatix.processor.document.unavailable.common;

import com.rentatix.application.processor.DocumentViewPartProcessor;
import com.rentatix.application.processor.DocumentViewPartProcessorFactory;
import com.rentatix.document.unavailable.UnavailableDocument;

import de.obvara.document.model.IDocument;
import de.obvara.tools.functor.IArgs;

public class UnavailableDocumentViewerFactory extends DocumentViewPartProcessorFactory {

	public static final String ID = "com.rentatix.document.unavailable.UnavailableDocumentViewerFactory";

	@Override
	protected DocumentViewPartProcessor basicCreateDocumentViewPartProcessor(IDocument document, IArgs parameters) {
		// The parameters are ignored, and a document that is not an UnavailableDocument fails this
		// cast with a ClassCastException.
		return new UnavailableDocumentViewer(this, (UnavailableDocument) document);
	}
}
