package de.obvara.processor.document.model;

/**
 * A processor showing a document to the user; it runs until it is stopped (the view closed).
 * 
 * @param <D>
 *            the document type
 * @param <DI>
 *            the implementation type of the document
 * @param <C>
 *            the type of the component the view is shown in
 */
public interface IViewer<D, DI, C> extends IDocumentProcessor {

	/**
	 * The full name of the document shown.
	 */
	public String getLongName();

	/**
	 * The name of the document shown.
	 */
	public String getShortName();

	/**
	 * Repaint the view (viewers with a view override this).
	 */
	public default void redraw() {
		// no view by default
	}

}
