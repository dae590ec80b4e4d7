package com.rentatix.activedoc;

import de.obvara.document.model.IDocument;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.ILocator;

/**
 * An "active document": the handle scripts and macros get for a document. It keeps the
 * document referenced while it is used and hands the document's object model methods (save,
 * view ...) on to the document.
 */
public class CommonActiveDoc {

	private IDocument document;

	private Object monitor;

	/**
	 * A null document makes a handle that is closed from the start.
	 */
	public CommonActiveDoc(IDocument document) {
		this.document = document;
		if (document != null) {
			// The token from acquire is kept, because release needs it.
			monitor = document.acquire();
		}
	}

	/**
	 * Gives up the handle's reference to the document.
	 */
	public synchronized void close() {
		// A second close finds document null and does nothing.
		if (document != null) {
			document.release(monitor);
			document = null;
			monitor = null;
		}
	}

	public synchronized IDocument getDocument() {
		return document;
	}

	/**
	 * Each getter reads the document once through the synchronized getter, so a concurrent close
	 * cannot null it between the check and the use.
	 */
	public Object getImpl() {
		IDocument doc = getDocument();
		return doc == null ? null : doc.getImpl();
	}

	public ILocator getLocator() {
		IDocument doc = getDocument();
		return doc == null ? null : doc.getLocator();
	}

	public String getName() {
		IDocument doc = getDocument();
		return doc == null ? null : doc.getShortName();
	}

	public boolean isChanged() {
		IDocument doc = getDocument();
		return doc != null && doc.isChanged();
	}

	public boolean isClosed() {
		IDocument doc = getDocument();
		return doc == null || doc.isClosed();
	}

	/**
	 * Saves the document to its own locator.
	 */
	public Object save() throws Exception {
		return invoke("save", Args.create()); //$NON-NLS-1$
	}

	/**
	 * Saves the document to <code>locator</code>.
	 */
	public Object saveAs(ILocator locator) throws Exception {
		IArgs args = Args.create();
		// Same "save" method, with the target passed as the "locator" argument.
		args.put("locator", locator); //$NON-NLS-1$
		return invoke("save", args); //$NON-NLS-1$
	}

	/**
	 * Opens the document in its viewer.
	 */
	public Object view() throws Exception {
		return invoke("view", Args.create()); //$NON-NLS-1$
	}

	/**
	 * Throws IllegalStateException("closed") after close or for a null document.
	 */
	protected Object invoke(String method, IArgs args) throws Exception {
		IDocument doc = getDocument();
		if (doc == null) {
			throw new IllegalStateException("closed"); //$NON-NLS-1$
		}
		return doc.invoke(method, args);
	}

	@Override
	public String toString() {
		return "ActiveDoc " + getName(); //$NON-NLS-1$
	}
}
