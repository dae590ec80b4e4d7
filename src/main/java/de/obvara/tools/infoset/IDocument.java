package de.obvara.tools.infoset;

/**
 * A document holding one root element; T is the type of the underlying document model.
 */
public interface IDocument<T> {

	public String asXML();

	/**
	 * The document object of the underlying model T that this one wraps.
	 */
	public T getImpl();

	public IElement getRootElement();

	/**
	 * Replaces the root element, since a document holds exactly one.
	 */
	public void setRootElement(IElement element);
}
