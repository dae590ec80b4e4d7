package com.rentatix.instrument.search;

import de.obvara.document.model.IDocument;

/**
 * The result node of a searched document (the document, or one of its attachments); it holds
 * the document until it is released.
 */
public class DocumentNode extends SearchResultNode {

	private IDocument document;

	private Object monitor;

	public DocumentNode(IDocument document) {
		this.document = document;
		if (document != null) {
			// The token from acquire is kept and handed back to release, which pairs each acquire
			// with one release.
			monitor = document.acquire();
		}
	}

	public synchronized IDocument getDocument() {
		return document;
	}

	public String getIconName() {
		return "icons/document"; //$NON-NLS-1$
	}

	public String getLabel() {
		IDocument doc = getDocument();
		String name = doc == null ? "" : doc.getShortName(); //$NON-NLS-1$
		return PACKAGE.Messages.getString("DocumentNode.label", name, String.valueOf(getHitCount())); //$NON-NLS-1$
	}

	@Override
	public void release() {
		super.release();
		IDocument doc;
		Object m;
		// Both fields are cleared under the lock, so a second release call finds null and does not
		// release the document again.
		synchronized (this) {
			doc = document;
			m = monitor;
			document = null;
			monitor = null;
		}
		if (doc != null) {
			doc.release(m);
		}
	}
}
