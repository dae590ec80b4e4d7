package de.obvara.document.model;

import java.lang.ref.WeakReference;

/**
 * The document environment of the application: the current document (the one the user works
 * on, set by the viewers when they are activated) and the default document type (taken for
 * names no registered type reads; the unknown-document type unless set).
 */
public class DocumentEnvironment {

	/**
	 * Restored by setDefaultDocumentTypeId(null).
	 */
	public static final String DEFAULT_DOCUMENTTYPE = "com.rentatix.document.unknown.UnknownDocumentType"; //$NON-NLS-1$

	private static final DocumentEnvironment ACTIVE = new DocumentEnvironment();

	public static DocumentEnvironment get() {
		return ACTIVE;
	}

	/**
	 * Held weakly, so being current does not keep a document from being collected.
	 */
	private WeakReference<IDocument<?>> currentDocument = new WeakReference<>(null);

	private String defaultDocumentTypeId = DEFAULT_DOCUMENTTYPE;

	protected DocumentEnvironment() {
		super();
	}

	/**
	 * The current document, or null if there is none or it was closed.
	 */
	public synchronized IDocument<?> getCurrentDocument() {
		IDocument<?> document = currentDocument.get();
		// A closed document is forgotten here, so it is never returned again.
		if (document != null && document.isClosed()) {
			currentDocument = new WeakReference<>(null);
			return null;
		}
		return document;
	}

	public IDocumentType getDefaultDocumentType() {
		// The lookup runs outside the lock. The result is null if the id is neither registered nor
		// loadable as a class.
		return DocumentOutlet.get().lookupDocumentType(getDefaultDocumentTypeId());
	}

	public synchronized String getDefaultDocumentTypeId() {
		return defaultDocumentTypeId;
	}

	public synchronized void setCurrentDocument(IDocument<?> document) {
		currentDocument = new WeakReference<>(document);
	}

	public synchronized void setDefaultDocumentTypeId(String id) {
		defaultDocumentTypeId = id == null ? DEFAULT_DOCUMENTTYPE : id;
	}
}
