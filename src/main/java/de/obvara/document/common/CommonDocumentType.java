package de.obvara.document.common;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import de.obvara.document.model.IDocument;
import de.obvara.document.model.IDocumentType;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.TransientLocator;

/**
 * The base of the document types. Subclasses create the documents
 * ({@link #basicCreateFromLocator(ILocator, IArgs)}, {@link #basicCreateFromImpl(ILocator, Object)},
 * {@link #basicCreateNew(IArgs)}) and name their default extension and mime type; the id is the
 * class name unless set. New documents get a transient locator named from the base name and a
 * running number.
 * 
 * @param <D>
 *            the document class
 * @param <T>
 *            the implementation object class
 */
public abstract class CommonDocumentType<D extends IDocument, T> implements IDocumentType {

	/**
	 * Static, so all document types share one running number, e.g. "Document1" and then "Batch2".
	 */
	private static final AtomicInteger COUNTER = new AtomicInteger();

	private String[] extensions;

	private String id;

	private String mimeType;

	protected CommonDocumentType() {
		super();
	}

	@Override
	public boolean acceptsExtension(String extension) {
		if (extension == null) {
			return false;
		}
		// Stored extensions are lower case, so the match ignores case and one leading dot: ".XML"
		// matches "xml".
		String lower = extension.toLowerCase(Locale.ROOT);
		if (lower.startsWith(".")) { //$NON-NLS-1$
			lower = lower.substring(1);
		}
		// With no extensions nothing is accepted.
		return Arrays.asList(getExtensions()).contains(lower);
	}

	protected abstract D basicCreateFromImpl(ILocator locator, Object impl) throws IOException;

	protected abstract D basicCreateFromLocator(ILocator locator, IArgs args) throws IOException;

	protected abstract D basicCreateNew(IArgs args) throws IOException;

	@Override
	public D createFromImpl(ILocator locator, Object impl) throws IOException {
		D document = basicCreateFromImpl(locator, impl);
		// documentCreated runs only for a non-null document.
		if (document != null) {
			documentCreated(document);
		}
		return document;
	}

	@Override
	public D createFromLocator(ILocator locator, IArgs args) throws IOException {
		// A null args becomes empty before it reaches the subclass.
		D document = basicCreateFromLocator(locator, args == null ? Args.create() : args);
		if (document != null) {
			documentCreated(document);
		}
		return document;
	}

	/**
	 * A transient locator for a new document: <code>name</code>, or the base name with a running
	 * number, with the default extension.
	 */
	protected ILocator createLocator(String name) {
		if (name == null) {
			// getBaseName(null) asks for the base without an implementation object, and a null
			// base gives "Document". The counter advances only when a name is generated here.
			String base = getBaseName(null);
			name = (base == null ? "Document" : base) + COUNTER.incrementAndGet(); //$NON-NLS-1$
		}
		// The extension is null when the type has no extensions.
		return new TransientLocator(name, getDefaultExtension());
	}

	@Override
	public D createNew(IArgs args) throws IOException {
		D document = basicCreateNew(args == null ? Args.create() : args);
		if (document != null) {
			documentCreated(document);
		}
		return document;
	}

	/**
	 * Called for each document created by this type.
	 */
	protected void documentCreated(D document) {
		// nothing by default
	}

	/**
	 * The name new documents on the implementation object are based on.
	 */
	protected abstract String getBaseName(Object impl);

	/**
	 * The short type name of documents on the implementation object.
	 */
	protected abstract String getBaseType(Object impl);

	protected abstract String getDefaultDefaultExtension();

	protected abstract String getDefaultDefaultMimeType();

	@Override
	public String getDefaultExtension() {
		String[] all = getExtensions();
		// The first extension, or null when there is none.
		return all.length == 0 ? null : all[0];
	}

	@Override
	public String getDefaultMimeType() {
		// setMimeType(null) returns to the subclass default.
		return mimeType == null ? getDefaultDefaultMimeType() : mimeType;
	}

	@Override
	public String[] getExtensions() {
		if (extensions != null) {
			// Returns a copy, so callers can't change the stored extensions.
			return extensions.clone();
		}
		String extension = getDefaultDefaultExtension();
		// Lowercased like setExtensions, so acceptsExtension finds it.
		return extension == null ? new String[0] : new String[] { extension.toLowerCase(Locale.ROOT) };
	}

	@Override
	public String getId() {
		// A null id falls back to the class name.
		return id == null ? getClass().getName() : id;
	}

	@Override
	public abstract String getLabel();

	/**
	 * Set the extensions read by this type (the first is the default one).
	 */
	public void setExtensions(String... extensions) {
		// Lowercased for case-insensitive matching. A null entry throws a NullPointerException.
		// With no arguments the list is empty, which hides the subclass default: there is then no
		// default extension.
		List<String> list = new ArrayList<>();
		for (String extension : extensions) {
			list.add(extension.toLowerCase(Locale.ROOT));
		}
		this.extensions = list.toArray(new String[list.size()]);
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}

	@Override
	public String toString() {
		return "DocumentType " + getId(); //$NON-NLS-1$
	}
}
