/*
 * Signs a document of any type into a separate XML container file. The container is the existing
 * destination file when append is requested and that file exists; otherwise a new container with
 * one root element is created and saved. A builder is then made from a copy of the signer
 * arguments plus the signing devices, the source document is added as a target, and the signature
 * is written into the container, which is saved. The finally block always releases the container
 * document and deletes a container file created during this call if signing did not complete.
 */
package com.rentatix.security.method.xml.signing;

import com.rentatix.document.xml.XMLDocument;
import com.rentatix.security.document.signing.AttachmentLocatorStrategy;
import com.rentatix.security.document.signing.DocumentSignerException;
import com.rentatix.security.document.signing.SignatureLocatorCreationStrategy;

import de.obvara.document.model.DocumentOutlet;
import de.obvara.document.model.IDocument;
import de.obvara.document.model.IDocumentType;
import de.obvara.security.method.xml.signing.BinaryDocumentTarget;
import de.obvara.security.method.xml.signing.EnvelopingSignatureTarget;
import de.obvara.security.method.xml.signing.IXMLSignatureContainerBuilder;
import de.obvara.security.method.xml.signing.XMLSignerException;
import de.obvara.security.method.xml.verification.XMLSignatureContainer;
import de.obvara.security.signature.ISignatureContainer;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.reflect.ObjectCreationException;

import java.io.File;
import java.io.IOException;

import org.w3c.dom.Document;

public class XMLDocumentExternalSigner extends AbstractXMLDocumentSigner {

	public XMLDocumentExternalSigner(IFactory<?> factory, IDocument document) {
		super(factory, document);
	}

	@Override
	protected ISignatureContainer basicSign() throws DocumentSignerException {
		// created holds the locator of a container file made by this call until signing succeeds,
		// so the finally block knows which file to delete.
		XMLDocument document = null;
		ILocator created = null;
		try {
			IDocumentType type = DocumentOutlet.get().lookupDocumentType(
					"com.rentatix.document.xml.XMLDocumentType");
			ILocator locator = createDestinationLocator();
			try {
				// An existing file is reused only when the append option is also set; otherwise a
				// fresh container is written to the locator.
				if (locator.exists()
						&& AttachmentLocatorStrategy.isAppend(getArgs())) {
					document = (XMLDocument) type.createFromLocator(locator,
							Args.create());
				} else {
					document = (XMLDocument) type.createNew(Args.create());
					Document document2 = (Document) document.getImpl();
					// The empty DOM gets a "container" root element before it is saved, because
					// the signature is later written into this document.
					document2.appendChild(
							document2.createElement(
									"container")); //$NON-NLS-1$
					document.save(locator);
					created = locator;
				}
			} catch (IOException e) {
				throw new DocumentSignerException(e.getLocalizedMessage(),
						e);
			}

			// Copying keeps the signer's own arguments unchanged while the devices needed by the
			// builder are added.
			IArgs args = getArgs().copy();
			args.put("signer", getDigestSigner()); //$NON-NLS-1$
			// Relative URIs in the signature (the signed file's name) resolve against the signed
			// file's location.
			args.put("baseUri", new File(getDocument().getLocator().getFullName()) //$NON-NLS-1$
					.toURI().toString());
			args.put("digester", getDigester()); //$NON-NLS-1$
			args.put("timestampDevice", getTimestampDevice()); //$NON-NLS-1$
			args.put("attributeCertificates", getAttributeCertificates()); //$NON-NLS-1$

			IXMLSignatureContainerBuilder xmlSigner = null;
			try {
				// Relies on setXmlSignerFactory having been called;
				// XMLDocumentExternalSignerFactory calls it when it creates this signer.
				xmlSigner = getXmlSignerFactory().createInstance(args);
			} catch (ObjectCreationException e) {
				throw new DocumentSignerException(e.getLocalizedMessage(), e);
			}

			// The signed content is the source document, referenced by its locator and embedded
			// only when embedDocument is set; an embedded XML document is enveloped as XML.
			if (isEmbedDocument() && getDocument().getImpl() instanceof Document) {
				xmlSigner.addSignatureTarget(new EnvelopingSignatureTarget(((Document) getDocument()
						.getImpl()).getDocumentElement(), getDocument().getType().getDefaultMimeType()));
			} else {
				// The source is referenced through its locator. It is embedded only when
				// embedDocument is set, which covers a non-DOM source and a DOM source without
				// embedding.
				BinaryDocumentTarget target = new BinaryDocumentTarget(
						getDocument().getLocator());
				target.setEmbed(isEmbedDocument());
				target.setMimeType(getDocument().getType().getDefaultMimeType());
				xmlSigner.addSignatureTarget(target);
			}
			checkSignedDocumentConsistency();
			XMLSignatureContainer signature = null;
			try {
				// The signature goes into the container's DOM, not into the source document.
				signature = xmlSigner.sign(document.getW3CDocument());
			} catch (XMLSignerException e) {
				throw new DocumentSignerException(e.getLocalizedMessage(), e);
			}			
			document.save();
			signature.setLocator(document.getLocator());
			// Clearing created stops the finally block from deleting a container that now holds
			// the signature.
			created = null;
			return signature;
		} finally {
			if (document != null) {
				// Release runs on success and on failure alike.
				document.release(null);
			}
			// a container created here and not signed into is removed again
			if (created != null) {
				new File(created.getFullName()).delete();
			}
		}
	}

	@Override
	protected SignatureLocatorCreationStrategy getLocatorCreationStrategy() {
			
		AttachmentLocatorStrategy locatorCreationStrategy = AttachmentLocatorStrategy.create(getArgs());
		locatorCreationStrategy.setExtension(AttachmentLocatorStrategy.getLocatorExtension(getArgs(), getLocatorExtensionDefault()));
		
		return locatorCreationStrategy;
	}

	/**
	 * Supplies the default file extension of the container; a subclass can override it.
	 */
	protected String getLocatorExtensionDefault() {
		return "xml";
	}

}
