package de.obvara.document.model;

import java.io.IOException;

import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.ILocator;

/**
 * A kind of document (PDF, batch, image...): creates its documents from a locator, from an
 * implementation object or new, and knows its extensions and mime type.
 */
public interface IDocumentType {

	/**
	 * A document of this type on the implementation object, or null if the object does not fit.
	 */
	public IDocument createFromImpl(ILocator locator, Object impl) throws IOException;

	/**
	 * A document of this type read from the locator, or null if the type handled it otherwise.
	 */
	public IDocument createFromLocator(ILocator locator, IArgs args) throws IOException;

	/**
	 * A new document of this type.
	 */
	public IDocument createNew(IArgs args) throws IOException;

	/**
	 * The extension new documents of this type are saved with (no dot).
	 */
	public String getDefaultExtension();

	public String getDefaultMimeType();

	/**
	 * All extensions this type reads (lower case, no dot); the default one first.
	 */
	public String[] getExtensions();

	/**
	 * The key in DocumentOutlet; registering another type with the same id replaces this one.
	 */
	public String getId();

	/**
	 * DocumentOutlet.getExtensionNames gives this as the one extension group name; a null label
	 * gives none.
	 */
	public String getLabel();

	/**
	 * True if the type reads documents with the extension (no dot, any case).
	 */
	public boolean acceptsExtension(String extension);

}
