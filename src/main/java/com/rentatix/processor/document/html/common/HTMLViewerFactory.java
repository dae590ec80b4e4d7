/*
 * Factory, identified by ID, that builds an HTMLViewer for a document and ignores the args. The
 * document must be an HTMLDocument, or the cast throws ClassCastException.
 */
package com.rentatix.processor.document.html.common;

import com.rentatix.application.processor.DocumentViewPartProcessor;
import com.rentatix.application.processor.DocumentViewPartProcessorFactory;
import com.rentatix.document.html.HTMLDocument;

import de.obvara.document.model.IDocument;
import de.obvara.tools.functor.IArgs;

public class HTMLViewerFactory extends DocumentViewPartProcessorFactory {

	public static final String ID = "com.rentatix.document.html.HTMLViewerFactory"; //$NON-NLS-1$

	@Override
	protected DocumentViewPartProcessor basicCreateDocumentViewPartProcessor(
			IDocument document, IArgs args) {
		return new HTMLViewer(this, (HTMLDocument) document);
	}

}
