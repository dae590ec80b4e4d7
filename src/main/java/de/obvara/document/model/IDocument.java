package de.obvara.document.model;

import de.obvara.tools.attribute.IAttributeSupport;
import de.obvara.tools.component.IReferenceCounter;
import de.obvara.tools.event.INotificationSupport;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.MethodException;
import de.obvara.tools.locator.ILocator;

/**
 * A document: an implementation object (a PDF, a batch, a statement...) of an
 * {@link IDocumentType}, read from and saved to an {@link ILocator}. Documents are shared and
 * reference counted; the last {@link #release(Object)} closes them.
 * 
 * @param <T>
 *            the type of the implementation object
 */
public interface IDocument<T> extends IAttributeSupport, INotificationSupport, IReferenceCounter {

	/**
	 * The implementation object (may be null for placeholder documents).
	 */
	public T getImpl();

	/**
	 * The locator the document was read from or is saved to.
	 */
	public ILocator getLocator();

	/**
	 * The full name of the document (its locator's full name).
	 */
	public String getLongName();

	/**
	 * The number of users holding the document.
	 */
	public int getReferenceCount();

	/**
	 * The name to show for the document (its locator's local name).
	 */
	public String getShortName();

	/**
	 * Proxies realize the document to answer this.
	 */
	public IDocumentType getType();

	/**
	 * Invoke a method of the document's object model (e.g. "save", "view") with the args.
	 * 
	 * @return the result of the method
	 * @throws MethodException
	 *             if the method fails (its cause is the failure)
	 */
	public Object invoke(String method, IArgs args) throws MethodException;

	/**
	 * True if the document was changed since it was read or saved.
	 */
	public boolean isChanged();

	/**
	 * True once the last user released the document.
	 */
	public boolean isClosed();

}
