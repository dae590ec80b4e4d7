/*
 * Defers making a document until one of its methods is called, then hands every IDocument call to
 * that single instance. getRealized builds it through basicRealize under the proxy's lock and
 * keeps it; each forwarding method except release goes through getRealized, so even a query such
 * as isClosed or getShortName makes the document.
 */
package de.obvara.document.common;

import java.io.IOException;
import java.io.UncheckedIOException;

import de.obvara.document.model.IDocument;
import de.obvara.document.model.IDocumentType;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.EventType;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.MethodException;
import de.obvara.tools.locator.ILocator;

/**
 * A document that is made only when first used ({@link #getRealized()}); every call is passed to
 * the realized document.
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public abstract class DocumentProxy implements IDocument {

	// The document once made; null until then. Read and written only while holding this proxy's
	// lock.
	private IDocument realized;

	protected DocumentProxy() {
		super();
	}

	@Override
	public Object acquire() {
		return getRealized().acquire();
	}

	@Override
	public void addNotificationListener(EventType type, INotificationListener listener) {
		getRealized().addNotificationListener(type, listener);
	}

	/**
	 * Make the document.
	 */
	protected abstract IDocument basicRealize() throws IOException;

	@Override
	public Object getAttribute(Object key) {
		return getRealized().getAttribute(key);
	}

	@Override
	public Object getImpl() {
		return getRealized().getImpl();
	}

	@Override
	public ILocator getLocator() {
		return getRealized().getLocator();
	}

	@Override
	public String getLongName() {
		return getRealized().getLongName();
	}

	/**
	 * The document, made on the first call.
	 * 
	 * @throws UncheckedIOException
	 *             if it can not be made
	 */
	public synchronized IDocument getRealized() {
		if (realized == null) {
			try {
				// Nothing is stored when basicRealize throws or returns null, so the next call
				// tries again.
				realized = basicRealize();
			} catch (IOException e) {
				// Wrapped because getRealized declares no checked exception, which lets the
				// forwarding methods call it directly.
				throw new UncheckedIOException(e);
			}
			if (realized == null) {
				throw new IllegalStateException("document can not be created"); //$NON-NLS-1$
			}
		}
		return realized;
	}

	@Override
	public int getReferenceCount() {
		return getRealized().getReferenceCount();
	}

	@Override
	public String getShortName() {
		return getRealized().getShortName();
	}

	@Override
	public IDocumentType getType() {
		return getRealized().getType();
	}

	@Override
	public Object invoke(String method, IArgs args) throws MethodException {
		return getRealized().invoke(method, args);
	}

	@Override
	public boolean isChanged() {
		return getRealized().isChanged();
	}

	@Override
	public boolean isClosed() {
		return getRealized().isClosed();
	}

	/**
	 * True once the document was made.
	 */
	public synchronized boolean isRealized() {
		return realized != null;
	}

	@Override
	public void release(Object monitor) {
		IDocument document;
		// The field is read under the lock but release is called outside it, so the document's
		// release does not run while this proxy is locked.
		synchronized (this) {
			document = realized;
		}
		// A proxy never realized has nothing to release, and no document is made just to release
		// it.
		if (document != null) {
			document.release(monitor);
		}
	}

	@Override
	public Object removeAttribute(Object key) {
		return getRealized().removeAttribute(key);
	}

	@Override
	public void removeNotificationListener(EventType type, INotificationListener listener) {
		getRealized().removeNotificationListener(type, listener);
	}

	@Override
	public Object setAttribute(Object key, Object value) {
		return getRealized().setAttribute(key, value);
	}
}
