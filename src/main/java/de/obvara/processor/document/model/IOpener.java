package de.obvara.processor.document.model;

import de.obvara.document.model.IDocument;
import de.obvara.processor.model.IProcessor;

/**
 * A processor loading a document and opening it in a viewer.
 */
@SuppressWarnings("rawtypes")
public interface IOpener extends IProcessor {

	/**
	 * The loaded document, shown by getViewer().
	 */
	public IDocument getDocument();

	public IViewer getViewer();

}
