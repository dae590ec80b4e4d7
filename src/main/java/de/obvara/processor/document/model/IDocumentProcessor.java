package de.obvara.processor.document.model;

import de.obvara.document.model.IDocument;
import de.obvara.processor.model.IProcessor;

/**
 * A processor working on a document.
 */
@SuppressWarnings("rawtypes")
public interface IDocumentProcessor extends IProcessor {

	/**
	 * CommonDocumentProcessor gives null if created without a document.
	 */
	public IDocument getDocument();

}
