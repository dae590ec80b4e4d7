package de.obvara.security.method.pkcs7.verification;

import de.obvara.asn1.cms.SignedAttributes;
import de.obvara.asn1.cms.SignerInfo;
import de.obvara.asn1.cms.UnsignedAttributes;
import de.obvara.security.algorithm.common.DigestAlgorithm;
import de.obvara.security.algorithm.common.SignatureAlgorithm;
import de.obvara.security.app.validation.ISignatureContainerEntryDefaultStateFactory;
import de.obvara.security.app.validation.ISignatureContainerEntryExtender;
import de.obvara.security.app.validation.ISignatureEntryValidator;
import de.obvara.security.app.validation.common.SignatureEntryDefaultStateFactory;
import de.obvara.security.app.validation.pkcs7.Pkcs7SignatureEntryValidator;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.signature.ISignatureEntry;
import de.obvara.security.signature.attribute.EmptyAttributeMap;
import de.obvara.security.signature.attribute.IAttributeMap;
import de.obvara.security.signature.attribute.ISigningTimeAttribute;
import de.obvara.security.validation.IExtendedValidationData;
import de.obvara.security.validation.IExtendedValidationDataSupport;
import de.obvara.tools.adapter.IAdapterSupport;
import de.obvara.tools.attribute.AttributeMap;
import de.obvara.tools.attribute.IAttributeSupport;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.locator.ByteArrayLocator;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.io.IOException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class PKCS7SignatureEntry implements ISignatureEntry, IAdapterSupport,
		IExtendedValidationDataSupport {

	private static final ILogger Log = PACKAGE.Log;

	private final PKCS7SignatureContainer container;

	private final IAttributeSupport attributeSupport = new AttributeMap();

	private int signerInfoId;

	/**
	 * signerInfoId indexes the container's SignerInfos; it is not checked here, and a bad value
	 * fails on first access.
	 */
	public PKCS7SignatureEntry(PKCS7SignatureContainer container, int signerInfoId) {
		super();
		this.container = container;
		this.signerInfoId = signerInfoId;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see de.obvara.tools.adapter.IAdapterSupport#getAdapter(java.lang.Class)
	 */
	@Override
	public <T> T getAdapter(Class<T> clazz) {
		// Each call returns a new instance; callers that need state across calls must keep the
		// instance themselves.
		if (clazz == ISignatureEntryValidator.class) {
			return (T) new Pkcs7SignatureEntryValidator();
		}
		if (clazz == ISignatureContainerEntryDefaultStateFactory.class) {
			return (T) new SignatureEntryDefaultStateFactory();
		}
		if (clazz == ISignatureContainerEntryExtender.class) {
			return (T) new CMSValidationDataExtender();
		}
		return null;
	}

	/**
	 * Return the additional certificates in the signature which were not used to
	 * verify the signature.
	 * <p>
	 * If the signature contains certificates which are not used, they are
	 * transported in the signature. For example for validation purposes. The
	 * signer certificate itself is ignored.
	 * 
	 * @return The additional certificates.
	 * @throws CertificateException
	 * @throws IOException
	 *             In case of low level stream or parsing errors.
	 */

	public List<IX509PublicKeyCertificate> getAdditionalCertificates()
			throws CertificateException, IOException {
		IX509PublicKeyCertificate[] certificates = getPkcs7Signature().getCertificates();
		// Zero or one certificate means nothing besides the signer's can be left, so the signer
		// lookup is skipped.
		if (certificates.length < 2) {
			return Collections.emptyList();
		}
		// When the signer certificate cannot be found it is null, and every embedded certificate
		// counts as additional.
		IX509PublicKeyCertificate signerCertificate = getPkcs7Signature().getSignerCertificate(
				signerInfoId);
		List<IX509PublicKeyCertificate> result = new ArrayList<>(certificates.length - 1);
		for (IX509PublicKeyCertificate c : certificates) {
			// Certificates are matched with equals, not by identity, so an equal copy of the
			// signer certificate is also left out.
			if (!c.equals(signerCertificate)) {
				result.add(c);
			}
		}
		return result;
	}

	@Override
	public final Object getAttribute(Object key) {
		return attributeSupport.getAttribute(key);
	}

	/**
	 * The signature container implementation.
	 * 
	 * @return
	 */

	public PKCS7SignatureContainer getContainer() {
		return container;
	}

	/**
	 * The content-type for this signature container entry.
	 * <p>
	 * The content type is built from the PKCS7 content type which is defined by
	 * the default signed attributes.
	 */
	@Override
	public String getContentType() {
		return getPkcs7Signature().getContentType(signerInfoId);
	}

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
		String name = SignatureAlgorithm.getEncryptionAlgorithmName(getPkcs7Signature()
				.getSignatureAlgorithm(signerInfoId));
		// Falls back to "unknown" so the name shown is never null.
		return name != null ? name : "unknown"; //$NON-NLS-1$
	}

	@Override
	public IExtendedValidationData getExtendedValidationData() {
		// Shared by all entries of the container: validation data belongs to the whole CMS, not to
		// one signer.
		return getPkcs7Signature().getExtendedValidationData();
	}

	public String getHashAlgorithmName() {
		DigestAlgorithm digestAlgorithm = getPkcs7Signature()
				.getHashAlgorithm(signerInfoId);
		// Null when the digest OID is recognised neither directly nor as a signature algorithm.
		return digestAlgorithm == null ? null : digestAlgorithm.getCanonicalName();
	}

	@Override
	public Object getImpl() {
		return getPkcs7Signature();
	}

	@Override
	public String getLocation() {
		return null;
	}

	public PKCS7Signature getPkcs7Signature() {
		return container.getPkcs7Signature();
	}

	@Override
	public String getReason() {
		return null;
	}

	/**
	 * The plain signature bytes.
	 * <p>
	 * These data is the core signature data object returned by the signature
	 * creation process. In most cases this is an encoding specific for the
	 * selected signature alg. In the simple case of doing a RSA PrivateKey
	 * encrypt of the to be signed content this is simply the cyphertext.
	 */

	public byte[] getSignatureBytes() {
		return getPkcs7Signature().getSignatureBytes(signerInfoId);
	}

	@Override
	public IAttributeMap getSignedAttributes() {
		SignedAttributes signedAttrs = getPkcs7Signature().getSignedAttributes(
				signerInfoId);
		if (signedAttrs != null) {
			return new de.obvara.security.method.pkcs7.attributes.AttributeMap(signedAttrs);
		} else {
			return EmptyAttributeMap.INSTANCE;
		}
	}

	/**
	 * The signed attribute signed.messageDigest is returned which is an encoded
	 * hash of the content as an ASN.1 OctetString.
	 * 
	 * @return The signed digest of the content.
	 */

	public IDigest getSignedContentDigest() {
		return getPkcs7Signature().getAttrMessageDigest(signerInfoId);
	}

	/**
	 * In case of detached signatures use the locator this signature container
	 * holds.
	 */
	@Override
	public ILocator getSignedDocument() {
		byte[] signedContent = getPkcs7Signature().getSignedContent();
		// Detached signature: the signed data must come from the locator the container holds,
		// which may be null.
		if (signedContent == null) {
			return container.getSignedDataLocator();
		} else {
			// Passing null for the remaining arguments leaves them unset.
			return new ByteArrayLocator(signedContent, null, null);
		}
	}

	/**
	 * The signers certificate.
	 * <p>
	 * The certificate to find is transported in the signature by its
	 * Issuer/SerialNumber pair or subject key identifier and must be present in
	 * the included certificates or, in case of certificate reference
	 * signatures, in the certificate provider.
	 * 
	 * @return The signers certificate.
	 * @throws IOException
	 * @throws CertificateException
	 */

	public IX509PublicKeyCertificate getSignerCertificate() throws CertificateException,
			IOException {
		return getPkcs7Signature().getSignerCertificate(signerInfoId);
	}

	public SignerInfo getSignerInfo() {
		return getPkcs7Signature().getSignerInfo(getSignerInfoId());
	}

	/**
	 * @return Returns the signerInfoId.
	 */
	public int getSignerInfoId() {
		return signerInfoId;
	}

	@Override
	public Date getSigningTime() {
		try {
			// Looks up the signing-time attribute by its OID. A parse failure is logged and
			// reported as null, the same as a missing attribute.
			ISigningTimeAttribute attribute = (ISigningTimeAttribute) getSignedAttributes()
					.get("1.2.840.113549.1.9.5");
			if (attribute == null) {
				return null;
			} else {
				return attribute.getTime();
			}
		} catch (IOException e) {
			Log.log(Level.SEVERE,
					"error parsing attribute 'SigningTime':" + e.getLocalizedMessage(), e); //$NON-NLS-1$
			return null;
		}
	}

	@Override
	public IAttributeMap getUnsignedAttributes() {
		UnsignedAttributes unsignedAttrs = getPkcs7Signature().getUnsignedAttributes(
				signerInfoId);
		if (unsignedAttrs != null) {
			return new de.obvara.security.method.pkcs7.attributes.AttributeMap(
					unsignedAttrs);
		} else {
			return EmptyAttributeMap.INSTANCE;
		}
	}

	@Override
	public final Object removeAttribute(Object key) {
		return attributeSupport.removeAttribute(key);
	}

	@Override
	public final Object setAttribute(Object key, Object value) {
		return attributeSupport.setAttribute(key, value);
	}

	/**
	 * @param signerInfoId
	 *            The signerInfoId to set.
	 */
	public void setSignerInfoId(int signerInfoId) {
		// Changes which SignerInfo this entry reads from; the container's entry list is not
		// reordered to match.
		this.signerInfoId = signerInfoId;
	}

}
