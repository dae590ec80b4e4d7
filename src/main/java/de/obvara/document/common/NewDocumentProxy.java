/*
 * A proxy whose document is a new one of the named type, made through DocumentTools.createNew with
 * the args held since construction.
 */
package de.obvara.document.common;

import java.io.IOException;

import de.obvara.document.model.IDocument;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;

/**
 * A new document of a document type, made when first used.
 */
public class NewDocumentProxy extends DocumentProxy {

	private final IArgs args;

	private final String documentTypeId;

	public NewDocumentProxy(String documentTypeId) {
		// Empty args, so createNew gets no type-specific settings.
		this(documentTypeId, Args.create());
	}

	public NewDocumentProxy(String documentTypeId, IArgs args) {
		this.documentTypeId = documentTypeId;
		this.args = args;
	}

	@Override
	protected IDocument basicRealize() throws IOException {
		// An unknown type id throws IOException, which getRealized turns into
		// UncheckedIOException.
		return DocumentTools.createNew(documentTypeId, args);
	}

	public String getDocumentTypeId() {
		return documentTypeId;
	}

	@Override
	public String toString() {
		return "new " + documentTypeId; //$NON-NLS-1$
	}
}
