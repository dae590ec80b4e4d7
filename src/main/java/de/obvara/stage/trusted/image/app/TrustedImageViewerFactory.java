/*
 * Creates a TrustedImageViewer for each image document it is given and exposes its own class name
 * as ID.
 */
package de.obvara.stage.trusted.image.app;

import com.rentatix.application.processor.DocumentViewPartProcessor;
import com.rentatix.application.processor.DocumentViewPartProcessorFactory;
import com.rentatix.document.image.ImageDocument;

import de.obvara.document.model.IDocument;
import de.obvara.tools.functor.IArgs;

public class TrustedImageViewerFactory extends
		DocumentViewPartProcessorFactory {
	public static final String ID = TrustedImageViewerFactory.class.getName();

	@Override
	protected DocumentViewPartProcessor basicCreateDocumentViewPartProcessor(
			IDocument document, IArgs args) {
		// The cast throws ClassCastException for any document that is not an ImageDocument.
		return new TrustedImageViewer(this, (ImageDocument) document);
	}

}
