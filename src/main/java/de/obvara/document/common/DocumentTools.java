package de.obvara.document.common;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import de.obvara.document.model.DocumentEnvironment;
import de.obvara.document.model.DocumentOutlet;
import de.obvara.document.model.IDocument;
import de.obvara.document.model.IDocumentType;
import de.obvara.tools.attribute.Attribute;
import de.obvara.tools.digest.DigestTools;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.digest.IDigester;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.ByteArrayLocator;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.LocatorTools;
import de.obvara.tools.locator.StringLocator;

/**
 * Static helpers to create documents: from a locator (the document type is the one named in the
 * args under {@value #ARG_DOCUMENTTYPE}, else the one reading the locator's extension, else the
 * default type of the {@link DocumentEnvironment}), from an implementation object, new, or from
 * an argument value (a document, a locator, a file or a name).
 */
public class DocumentTools {

	/**
	 * The args key naming the id of the document type to read a locator with.
	 */
	public static final String ARG_DOCUMENTTYPE = "documentType"; //$NON-NLS-1$

	/**
	 * The class name prefix keeps this attribute key apart from other keys on the document.
	 */
	private static final Attribute ATTR_MASTER = new Attribute(DocumentTools.class.getName() + ".master"); //$NON-NLS-1$

	/**
	 * True if a registered document type reads files with the extension.
	 */
	public static boolean acceptExtension(String extension) {
		return getDocumentTypeForExtension(extension) != null;
	}

	/**
	 * Check that the digest is the hash of the document's content (with the digest's algorithm).
	 * No digest means nothing to check.
	 * 
	 * @param fail
	 *            throw an {@link IOException} if the hash differs, else return false
	 * @return true if the hash matches or there is no digest
	 */
	public static boolean checkHash(IDocument<?> document, IDigest digest, boolean fail) throws IOException {
		if (digest == null) {
			return true;
		}
		// Without a locator there is no content to hash; this throws even when fail is false.
		if (document == null || document.getLocator() == null) {
			throw new IOException("no document to check the hash of"); //$NON-NLS-1$
		}
		byte[] actual;
		// The stream is read to its end once and is closed by the try block, also when digesting
		// fails.
		try (InputStream in = document.getLocator().getInputStream()) {
			IDigester digester = DigestTools.createDigester(digest.getAlgorithmName());
			actual = DigestTools.digest(digester, in).getBytes();
		} catch (NoSuchAlgorithmException e) {
			throw new IOException("unknown digest algorithm " + digest.getAlgorithmName(), e); //$NON-NLS-1$
		}
		// MessageDigest.isEqual compares all bytes without stopping at the first difference.
		boolean match = MessageDigest.isEqual(actual, digest.getBytes());
		if (!match && fail) {
			throw new IOException("document hash mismatch for " + document.getLongName()); //$NON-NLS-1$
		}
		return match;
	}

	/**
	 * The document the value under <code>name</code> in the args stands for: a document (acquired
	 * for the caller), a document proxy, or a locator, file or name read as a new document; null
	 * if there is no value.
	 */
	public static IDocument<?> createDocument(IArgs args, String name) throws IOException {
		Object value = args == null ? null : ArgTools.getObject(args, name, null);
		// A proxy is returned without acquire, since acquire would realize it. A plain document is
		// acquired, so the caller holds one reference and should release it.
		if (value instanceof DocumentProxy) {
			return (DocumentProxy) value;
		}
		if (value instanceof IDocument) {
			((IDocument<?>) value).acquire();
			return (IDocument<?>) value;
		}
		// Any other value must be a File, a non-empty String or an ILocator; anything else makes
		// toLocator throw.
		ILocator locator = toLocator(value);
		return locator == null ? null : createDocument(locator);
	}

	/**
	 * A new document read from the locator.
	 */
	public static IDocument<?> createDocument(ILocator locator) throws IOException {
		return createFromLocator(locator, Args.create());
	}

	/**
	 * A document of the type on the implementation object.
	 * 
	 * @throws IOException
	 *             if there is no such type
	 */
	public static IDocument<?> createFromImpl(String documentTypeId, ILocator locator, Object impl)
			throws IOException {
		return lookupDocumentType(documentTypeId).createFromImpl(locator, impl);
	}

	/**
	 * A document read from the locator, with the type the args name or the one reading its
	 * extension or the default type.
	 * 
	 * @return the document or null if the type handled the locator without a document
	 */
	public static IDocument<?> createFromLocator(ILocator locator, IArgs args) throws IOException {
		if (locator == null) {
			throw new IOException("no locator"); //$NON-NLS-1$
		}
		if (args == null) {
			args = Args.create();
		}
		IDocumentType type = null;
		// The type may be given as an IDocumentType or as an id. An unknown id throws instead of
		// falling back to the extension.
		Object typeValue = args.get(ARG_DOCUMENTTYPE);
		if (typeValue instanceof IDocumentType) {
			type = (IDocumentType) typeValue;
		} else if (typeValue != null) {
			type = lookupDocumentType(String.valueOf(typeValue));
		}
		if (type == null) {
			// The locator's type is taken as the extension to look up.
			type = getDocumentTypeForExtensionOrDefault(locator.getType());
		}
		if (type == null) {
			// Reached only if the default type id is neither registered nor loadable.
			throw new IOException("no document type for " + locator.getFullName()); //$NON-NLS-1$
		}
		return type.createFromLocator(locator, args);
	}

	/**
	 * A new document of the type.
	 */
	public static IDocument<?> createNew(String documentTypeId, IArgs args) throws IOException {
		// Null args become empty args, so the type always gets an args object.
		return lookupDocumentType(documentTypeId).createNew(args == null ? Args.create() : args);
	}

	/**
	 * The document the value under <code>name</code> stands for, like
	 * {@link #createDocument(IArgs, String)}, but a document given is returned without acquiring
	 * it.
	 */
	public static IDocument<?> getDocument(IArgs args, String name) throws IOException {
		Object value = args == null ? null : ArgTools.getObject(args, name, null);
		// Unlike createDocument, a document or proxy is returned as is, with no acquire and no
		// realize.
		if (value instanceof IDocument) {
			return (IDocument<?>) value;
		}
		ILocator locator = toLocator(value);
		return locator == null ? null : createDocument(locator);
	}

	/**
	 * The registered type reading the extension, or null.
	 */
	public static IDocumentType getDocumentTypeForExtension(String extension) {
		// A name without an extension never matches a registered type, so
		// getDocumentTypeForExtensionOrDefault gives it the default type.
		if (extension == null || extension.isEmpty()) {
			return null;
		}
		return DocumentOutlet.get().lookupDocumentTypeForExtension(extension);
	}

	/**
	 * The registered type reading the extension, else the default document type.
	 */
	public static IDocumentType getDocumentTypeForExtensionOrDefault(String extension) {
		IDocumentType type = getDocumentTypeForExtension(extension);
		return type == null ? DocumentEnvironment.get().getDefaultDocumentType() : type;
	}

	/**
	 * The document this one was derived from (e.g. the document a report is about), or null.
	 */
	public static IDocument<?> getMaster(IDocument<?> document) {
		return document == null ? null : (IDocument<?>) document.getAttribute(ATTR_MASTER);
	}

	/**
	 * A document read from the locator (see {@link #createFromLocator(ILocator, IArgs)}).
	 */
	public static IDocument<?> load(ILocator locator) throws IOException {
		return createFromLocator(locator, Args.create());
	}

	protected static IDocumentType lookupDocumentType(String documentTypeId) throws IOException {
		IDocumentType type = DocumentOutlet.get().lookupDocumentType(documentTypeId);
		if (type == null) {
			throw new IOException("unknown document type '" + documentTypeId + "'"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return type;
	}

	public static void setMaster(IDocument<?> document, IDocument<?> master) {
		// The document must not be null; the master is kept only as an attribute of it.
		document.setAttribute(ATTR_MASTER, master);
	}

	protected static ILocator toLocator(Object value) throws IOException {
		if (value == null) {
			return null;
		}
		// An empty name counts as no value, not as an error.
		if (value instanceof String && ((String) value).isEmpty()) {
			return null;
		}
		if (value instanceof File || value instanceof String || value instanceof ILocator) {
			// Names and files become locators through DocumentLocatorFactory.get(), so a factory
			// set there changes the result.
			return LocatorTools.createLocator(value, DocumentLocatorFactory.get(), null);
		}
		throw new IOException("not a document: " + value); //$NON-NLS-1$
	}

	/**
	 * A document for the value: a document as is, a locator read, text or bytes read as a
	 * document named <code>name</code> with the extension; null for null.
	 */
	public static IDocument<?> wrap(Object value, String name, String extension) throws IOException {
		if (value == null) {
			return null;
		}
		// A document is returned as is, without acquire.
		if (value instanceof IDocument) {
			return (IDocument<?>) value;
		}
		ILocator locator;
		if (value instanceof ILocator) {
			locator = (ILocator) value;
		} else if (value instanceof byte[]) {
			byte[] bytes = (byte[]) value;
			// The bytes are copied, so later changes to the caller's array do not reach the
			// document.
			locator = new ByteArrayLocator(Arrays.copyOf(bytes, bytes.length), name, extension);
		} else {
			// Any other value is read as the text String.valueOf gives, e.g. the content of a
			// StringBuilder.
			locator = new StringLocator(String.valueOf(value), name, extension);
		}
		return createFromLocator(locator, Args.create());
	}

	private DocumentTools() {
	}
}
