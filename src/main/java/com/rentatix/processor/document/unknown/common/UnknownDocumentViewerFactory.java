/*
 * Creates an UnknownDocumentViewer for the document it is given and passes itself to the viewer as
 * its factory.
 */
package com.rentatix.processor.document.unknown.common;

import com.rentatix.application.processor.DocumentViewPartProcessor;
import com.rentatix.application.processor.DocumentViewPartProcessorFactory;
import com.rentatix.document.unknown.UnknownDocument;

import de.obvara.document.model.IDocument;
import de.obvara.tools.functor.IArgs;

public class UnknownDocumentViewerFactory extends DocumentViewPartProcessorFactory {

	public static final String ID = "com.rentatix.document.unknown.UnknownDocumentViewerFactory";

	@Override
	protected DocumentViewPartProcessor basicCreateDocumentViewPartProcessor(IDocument document, IArgs parameters) {
		// The parameters are ignored, and any document that is not an UnknownDocument fails this
		// cast with a ClassCastException.
		return new UnknownDocumentViewer(this, (UnknownDocument) document);
	}
}
