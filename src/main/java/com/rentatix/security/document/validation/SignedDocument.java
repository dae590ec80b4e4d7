package com.rentatix.security.document.validation;

import com.rentatix.document.pdf.PDFDocument;
import com.rentatix.document.xml.XMLDocument;
import com.rentatix.security.method.xml.validation.XMLSignatureContainerFactory;

import de.obvara.document.model.IDocument;
import de.obvara.pdf.signature.verification.PDFSignatureContainer;
import de.obvara.security.method.pkcs7.verification.PKCS7Signature;
import de.obvara.security.method.pkcs7.verification.PKCS7SignatureContainer;
import de.obvara.security.signature.ISignatureContainer;
import de.obvara.tools.adapter.AdapterTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.LocatorTools;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The signed document view of an {@link IDocument}: PDF documents carry the container of their
 * signature fields, XML documents the container of their XML signatures; other documents offer
 * their container through adaptation, CMS files (.p7m, .p7s) are their container. Containers
 * given in the arg <code>signatureContainers</code> (detached signatures) are added.
 */
public class SignedDocument implements ISignedDocument {

	/**
	 * The signature container <code>document</code> carries itself, or <code>null</code>.
	 */
	public static ISignatureContainer createDocumentContainer(IDocument document, IArgs args) throws IOException {
		// The type checks come before the extension check, so a PDF or XML document is never read
		// as a CMS file, whatever its locator type says.
		if (document instanceof PDFDocument) {
			return PDFSignatureContainer.createSignatureContainer(((PDFDocument) document).getPDDocument());
		}
		if (document instanceof XMLDocument) {
			return new XMLSignatureContainerFactory().createSignatureContainer(document, args);
		}
		ILocator locator = document.getLocator();
		if (locator != null && ("p7m".equalsIgnoreCase(locator.getType()) || "p7s".equalsIgnoreCase(locator.getType()))) { //$NON-NLS-1$ //$NON-NLS-2$
			return createCMSContainer(locator);
		}
		// Any other document offers its container through adaptation; it gets none if no adapter
		// exists.
		return AdapterTools.getAdapter(document, ISignatureContainer.class, null);
	}

	/**
	 * The container of a CMS file; a detached signature signs the file beside it named without
	 * the extension ("a.txt.p7s" signs "a.txt"). A file that cannot be read is an error, bytes
	 * that are no CMS have no container.
	 */
	protected static ISignatureContainer createCMSContainer(ILocator locator) throws IOException {
		byte[] bytes = LocatorTools.getBytes(locator);
		try {
			PKCS7SignatureContainer container = new PKCS7SignatureContainer(new PKCS7Signature(bytes).getCMS());
			container.setLocator(locator);
			// Only a CMS without encapsulated content gets a data locator; a locator without a
			// parent leaves such a container without signed data.
			if (container.getSignedContent() == null && locator.getParent() != null) {
				container.setSignedDataLocator(locator.getParent().getChild(locator.getLocalName()));
			}
			return container;
		} catch (IOException | RuntimeException e) {
			PACKAGE.Log.warn("no CMS signature in " + locator.getFullName(), e); //$NON-NLS-1$
			return null;
		}
	}

	public static SignedDocument create(IDocument document, IArgs args) throws IOException {
		SignedDocument result = new SignedDocument(document);
		// A null args is treated like empty args: default options and no detached containers.
		IArgs a = args == null ? Args.create() : args;
		ISignatureContainer container = createDocumentContainer(document, a);
		if (container != null) {
			result.addContainer(container);
		}
		// The arg may hold one container or any Iterable of them; elements of other types are
		// skipped.
		Object detached = a.get("signatureContainers"); //$NON-NLS-1$
		if (detached instanceof ISignatureContainer) {
			result.addContainer((ISignatureContainer) detached);
		} else if (detached instanceof Iterable) {
			for (Object element : (Iterable<?>) detached) {
				if (element instanceof ISignatureContainer) {
					result.addContainer((ISignatureContainer) element);
				}
			}
		}
		return result;
	}

	private final List<ISignatureContainer> containers = new ArrayList<ISignatureContainer>();

	private final IDocument document;

	public SignedDocument(IDocument document) {
		this.document = document;
	}

	public void addContainer(ISignatureContainer container) {
		// Null and duplicates (by equals) are dropped, so a detached container that equals the
		// document's own is listed once.
		if (container != null && !containers.contains(container)) {
			containers.add(container);
		}
	}

	@Override
	public Iterator<ISignatureContainer> containerIterator() {
		// Iterates over a copy, so adding containers while iterating cannot break the iteration.
		return new ArrayList<ISignatureContainer>(containers).iterator();
	}

	@Override
	public IDocument getDocument() {
		return document;
	}

	@Override
	public Object getImpl() {
		return document;
	}

	@Override
	public boolean isChanged() {
		// A null document counts as unchanged.
		return document != null && document.isChanged();
	}
}
