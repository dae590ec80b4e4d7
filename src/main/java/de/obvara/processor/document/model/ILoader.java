package de.obvara.processor.document.model;

import de.obvara.document.model.IDocument;
import de.obvara.processor.model.IProcessor;

/**
 * A processor loading a document; the document is there once it is ok.
 */
@SuppressWarnings("rawtypes")
public interface ILoader extends IProcessor {

	/**
	 * Only to be relied on once the loader is ok.
	 */
	public IDocument getDocument();

}
