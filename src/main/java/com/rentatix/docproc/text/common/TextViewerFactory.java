/*
 * Creates a TextViewer for a document handed in by the framework, passing itself as the viewer's
 * processor factory.
 */
package com.rentatix.docproc.text.common;

import com.rentatix.application.processor.DocumentViewPartProcessor;
import com.rentatix.application.processor.DocumentViewPartProcessorFactory;
import com.rentatix.document.text.ITextDocument;
import com.rentatix.document.text.TextDocument;

import de.obvara.document.model.IDocument;
import de.obvara.tools.functor.IArgs;

public class TextViewerFactory extends DocumentViewPartProcessorFactory {

	public static final String ID = "com.rentatix.document.text.TextViewerFactory"; //$NON-NLS-1$

	public TextViewerFactory() {
		super();
	}

	@Override
	protected DocumentViewPartProcessor basicCreateDocumentViewPartProcessor(
			IDocument document, IArgs args) {
		// A document that is not a TextDocument fails here with ClassCastException; args are
		// ignored.
		return new TextViewer(this, (ITextDocument) (TextDocument) document);
	}
}
