/*
 * Factory that creates an ImageViewer for each document it is asked to view.
 */
package com.rentatix.processor.document.image.common;

import com.rentatix.application.processor.DocumentViewPartProcessor;
import com.rentatix.application.processor.DocumentViewPartProcessorFactory;
import com.rentatix.document.image.ImageDocument;

import de.obvara.document.model.IDocument;
import de.obvara.tools.functor.IArgs;

/**
 * Factory fuer {@link ImageViewer}
 * 
 */
public class ImageViewerFactory extends DocumentViewPartProcessorFactory {

	/**
	 * Factory id
	 */
	public static final String ID = "com.rentatix.document.image.ImageViewerFactory"; //$NON-NLS-1$

	protected DocumentViewPartProcessor basicCreateDocumentViewPartProcessor(
			IDocument document, IArgs args) {
		// The document is cast to ImageDocument, so any other document type fails with a
		// ClassCastException; args are not used.
		return new ImageViewer(this, (ImageDocument) document);
	}

}
