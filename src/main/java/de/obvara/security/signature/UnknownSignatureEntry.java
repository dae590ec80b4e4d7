/*
 * Stands in for the single signature of an UnknownSignatureContainer. Every signature-detail query
 * returns null, and the signed and unsigned attribute maps are the shared empty map, so callers
 * get no data but also no exception. The only live parts are the back-reference to the container
 * and getAdapter, which supplies a validator and a default-state factory for this entry type.
 * Attribute storage keeps nothing: setAttribute and removeAttribute return null, and getAttribute
 * keeps returning null.
 */
package de.obvara.security.signature;

import de.obvara.security.app.validation.ISignatureContainerEntryDefaultStateFactory;
import de.obvara.security.app.validation.ISignatureEntryValidator;
import de.obvara.security.app.validation.UnknownSignatureEntryValidator;
import de.obvara.security.app.validation.common.SignatureEntryDefaultStateFactory;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.signature.attribute.EmptyAttributeMap;
import de.obvara.security.signature.attribute.IAttributeMap;
import de.obvara.tools.adapter.IAdapterSupport;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.locator.ILocator;

import java.util.Date;
import java.util.List;

public class UnknownSignatureEntry implements ISignatureEntry, IAdapterSupport {

	private UnknownSignatureContainer container;

	public UnknownSignatureEntry(UnknownSignatureContainer container) {
		super();
		this.container = container;
	}

	/**
	 * Compares classes by identity, so only these two exact interface types match and any other
	 * requested type yields null. A new adapter object is built on each call.
	 */
	public <T> T getAdapter(Class<T> clazz) {
		if (clazz == ISignatureEntryValidator.class) {
			return (T) new UnknownSignatureEntryValidator();
		}
		if (clazz == ISignatureContainerEntryDefaultStateFactory.class) {
			return (T) new SignatureEntryDefaultStateFactory();
		}
		return null;
	}

	@Override
	public List<IX509PublicKeyCertificate> getAdditionalCertificates() {
		return null;
	}

	@Override
	public Object getAttribute(Object key) {
		return null;
	}

	public UnknownSignatureContainer getContainer() {
		return container;
	}

	@Override
	public String getContentType() {
		return null;
	}

	/**
	 * Creation time is taken to be the signing time, which here is always null.
	 */
	@Override
	public Date getCreationTime() {
		return getSigningTime();
	}

	@Deprecated
	public String getDigestAlgorithmName() {
		return getHashAlgorithmName();
	}

	@Override
	public String getEncryptionAlgorithmName() {
		return null;
	}

	@Override
	public String getHashAlgorithmName() {
		return null;
	}

	@Override
	public Object getImpl() {
		return null;
	}

	@Override
	public String getLocation() {
		return null;
	}

	@Override
	public String getReason() {
		return null;
	}

	@Override
	public byte[] getSignatureBytes() {
		return null;
	}

	@Override
	public IAttributeMap getSignedAttributes() {
		return EmptyAttributeMap.INSTANCE;
	}

	@Override
	public IDigest getSignedContentDigest() {
		return null;
	}

	@Override
	public ILocator getSignedDocument() {
		return null;
	}

	@Override
	public IX509PublicKeyCertificate getSignerCertificate() {
		return null;
	}

	@Override
	public Date getSigningTime() {
		return null;
	}

	@Override
	public IAttributeMap getUnsignedAttributes() {
		return EmptyAttributeMap.INSTANCE;
	}

	@Override
	public Object removeAttribute(Object key) {
		return null;
	}

	@Override
	public Object setAttribute(Object key, Object attribute) {
		return null;
	}
}
