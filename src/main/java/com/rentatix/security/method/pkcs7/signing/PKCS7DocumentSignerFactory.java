/*
 * The factory makes one PKCS7DocumentSigner per document and accepts every document type.
 * basicSign creates the destination locator, digests the document content and checks consistency.
 * It then signs the digest with PKCS7Signer, adding a timestamp attribute provider when one is
 * configured. Finally it writes the container's bytes to the destination and links the container
 * to both the signature file and the signed document. getLocatorCreationStrategy decides the
 * destination name.
 */
package com.rentatix.security.method.pkcs7.signing;

import com.rentatix.security.document.signing.AttachmentLocatorStrategy;
import com.rentatix.security.document.signing.CommonDocumentSignerFactory;
import com.rentatix.security.document.signing.DeviceBasedDocumentSigner;
import com.rentatix.security.document.signing.SignatureLocatorCreationStrategy;

import de.obvara.document.model.IDocument;
import de.obvara.document.model.IDocumentType;
import de.obvara.processor.common.CommonProcessor;
import de.obvara.security.app.timestamp.ITimestampCreator;
import de.obvara.security.method.pkcs7.signing.AttributeTSPProvider;
import de.obvara.security.method.pkcs7.signing.CMSSignerTools;
import de.obvara.security.method.pkcs7.signing.PKCS7Signer;
import de.obvara.security.method.pkcs7.verification.PKCS7SignatureContainer;
import de.obvara.security.signature.ISignatureContainer;
import de.obvara.tools.digest.DigestTools;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.reflect.ObjectCreationException;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Creates the signers that sign any document into a detached CMS signature beside it (extension
 * <code>p7s</code>, arg <code>locatorExtension</code>) with the digest signer of arg
 * <code>digestSigner</code>, through {@link PKCS7Signer}; with arg <code>timestampDevice</code> the
 * signature gets a signature timestamp.
 */
public class PKCS7DocumentSignerFactory extends CommonDocumentSignerFactory {

	/**
	 * Signs one document's content into a detached CMS signature.
	 */
	public static class PKCS7DocumentSigner extends DeviceBasedDocumentSigner {

		public PKCS7DocumentSigner(IFactory<?> factory, IDocument document) {
			super(factory, document);
		}

		@Override
		protected ISignatureContainer basicSign() throws Exception {
			ILocator locator = createDestinationLocator();
			IDigest digest;
			// Try-with-resources closes the document stream once the digest is computed. Only the
			// digest is signed, so the content is not embedded in the signature.
			try (InputStream in = getDocument().getLocator().getInputStream()) {
				digest = DigestTools.digest(getDigester(), in);
			}
			// Runs after digesting and before any signature is built.
			checkSignedDocumentConsistency();
			PKCS7Signer signer = new PKCS7Signer(getDigestSigner());
			ITimestampCreator timestampCreator = CMSSignerTools.getTimestampCreator(getArgs());
			if (timestampCreator != null) {
				// Added only when the args yield a timestamp creator; a null creator means no
				// timestamp.
				signer.addAttributeProvider(new AttributeTSPProvider(timestampCreator));
			}
			PKCS7SignatureContainer container = signer.sign(digest);
			try (OutputStream out = locator.getOutputStream()) {
				// The output stream is closed before the container's locators are set.
				out.write(container.getBytes());
			}
			container.setLocator(locator);
			// A detached signature does not hold the content, so the container keeps the original
			// document's locator as its signed data.
			container.setSignedDataLocator(getDocument().getLocator());
			return container;
		}

		@Override
		protected SignatureLocatorCreationStrategy getLocatorCreationStrategy() {
			AttachmentLocatorStrategy strategy = AttachmentLocatorStrategy.create(getArgs());
			// "p7s" is used only when the args give no extension of their own.
			strategy.setExtension(AttachmentLocatorStrategy.getLocatorExtension(getArgs(), "p7s")); //$NON-NLS-1$
			return strategy;
		}
	}

	public static final String ID = PKCS7DocumentSignerFactory.class.getName();

	@Override
	protected CommonProcessor basicCreateDocumentProcessor(IDocument document, IArgs args)
			throws ObjectCreationException {
		return new PKCS7DocumentSigner(this, document);
	}

	@Override
	public boolean supports(IDocumentType documentType) {
		// Every type is accepted, because signing needs only the document's bytes.
		return true;
	}
}
