/*
 * Wraps a PDF signature dictionary together with the entry parsed from its /Contents.
 * Cryptographic data such as certificates, algorithms, attributes and signature bytes comes from
 * the delegate. Location and reason come from the dictionary first. Signing and creation time
 * prefer the delegate's signing time and fall back to the dictionary's /M through the base class.
 * Revision and byte-range handling are inherited from PDFSignatureContainerEntry.
 */
package de.obvara.pdf.signature.verification;

import de.obvara.pdf.pd.PDSignature;
import de.obvara.pdf.pd.PDTransformMethod;
import de.obvara.security.signature.ISignatureContainer;
import de.obvara.security.signature.ISignatureEntry;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.signature.attribute.IAttributeMap;
import de.obvara.tools.digest.IDigest;

import java.io.IOException;
import java.security.cert.CertificateException;
import java.util.Date;
import java.util.List;

/**
 * A signature of a PDF document: the signature dictionary with the signature entry parsed from
 * its /Contents, to which the signature data calls are handed on.
 */
public class PDFSignatureEntry extends PDFSignatureContainerEntry implements ISignatureEntry {

	private final ISignatureContainer container;

	/**
	 * Can be null: PDFEmbeddedSignatureContainerFactory builds an entry with a null container and
	 * delegate just to call getSignedDocument, so only the base-class methods may be used on such
	 * an entry.
	 */
	private final ISignatureEntry delegate;

	public PDFSignatureEntry(PDSignature pdSignature, ISignatureContainer container, ISignatureEntry delegate) {
		super(pdSignature);
		this.container = container;
		this.delegate = delegate;
	}

	@Override
	public List<IX509PublicKeyCertificate> getAdditionalCertificates() throws CertificateException, IOException {
		return delegate.getAdditionalCertificates();
	}

	@Override
	public String getContentType() {
		return delegate.getContentType();
	}

	@Override
	public Date getCreationTime() {
		// Returns the same value as getSigningTime: the delegate's signing time, or the /M date
		// when the delegate has none.
		Date date = delegate.getSigningTime();
		return date == null ? super.getCreationTime() : date;
	}

	/**
	 * The signature entry parsed from the signature's contents.
	 */
	public ISignatureEntry getDelegate() {
		return delegate;
	}

	/**
	 * The container parsed from the signature's contents.
	 */
	public ISignatureContainer getDelegateContainer() {
		return container;
	}

	@Override
	public String getEncryptionAlgorithmName() {
		return delegate.getEncryptionAlgorithmName();
	}

	@Override
	public String getHashAlgorithmName() {
		return delegate.getHashAlgorithmName();
	}

	@Override
	public String getLocation() {
		// A /Location in the dictionary takes precedence; the delegate is asked only when it is
		// absent.
		String location = getPDSignature().getLocation();
		return location == null ? delegate.getLocation() : location;
	}

	@Override
	public String getReason() {
		// Same precedence as getLocation: the dictionary's /Reason first, then the delegate.
		String reason = getPDSignature().getReason();
		return reason == null ? delegate.getReason() : reason;
	}

	@Override
	public byte[] getSignatureBytes() {
		return delegate.getSignatureBytes();
	}

	@Override
	public IAttributeMap getSignedAttributes() {
		return delegate.getSignedAttributes();
	}

	@Override
	public IDigest getSignedContentDigest() {
		return delegate.getSignedContentDigest();
	}

	@Override
	public IX509PublicKeyCertificate getSignerCertificate() throws CertificateException, IOException {
		return delegate.getSignerCertificate();
	}

	@Override
	public Date getSigningTime() {
		Date date = delegate.getSigningTime();
		return date == null ? super.getCreationTime() : date;
	}

	@Override
	public IAttributeMap getUnsignedAttributes() {
		return delegate.getUnsignedAttributes();
	}

	/**
	 * A certification (author) signature has a DocMDP signature reference.
	 */
	public boolean isCertificationSignature() {
		// Uses the first reference with the DocMDP transform method that the base class finds; any
		// match is enough.
		return getSignatureReference(PDTransformMethod.DK_DocMDP) != null;
	}
}
