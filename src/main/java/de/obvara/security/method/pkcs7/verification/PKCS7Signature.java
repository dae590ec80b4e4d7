/*
 * Wraps one CMS SignedData structure, built either from its DER bytes or from an already parsed
 * CMS object, and gives per-signer access by index into its SignerInfos. Signer certificates are
 * taken from the embedded certificate set first, and only then from the global
 * CertificateProvider. Digest algorithms are resolved from each SignerInfo's algorithm identifier.
 * Revocation data is exposed through RevocationInfos and, in exception-free form, through the
 * extended validation data view. The parsed certificate array is cached after the first successful
 * call to getCertificates, and the raw bytes are kept only when the byte constructor was used.
 */
package de.obvara.security.method.pkcs7.verification;

import de.obvara.asn1.cms.CMS;
import de.obvara.asn1.cms.CertificateSet;
import de.obvara.asn1.cms.ContentType;
import de.obvara.asn1.cms.IssuerAndSerialNumber;
import de.obvara.asn1.cms.RevocationInfoChoices;
import de.obvara.asn1.cms.SignedAttributes;
import de.obvara.asn1.cms.SignerIdentifier;
import de.obvara.asn1.cms.SignerInfo;
import de.obvara.asn1.cms.UnsignedAttributes;
import de.obvara.asn1.cms.attr.AttributeContentType;
import de.obvara.asn1.cms.attr.AttributeMessageDigest;
import de.obvara.asn1.common.SubjectKeyIdentifier;
import de.obvara.asn1.model.ASN1BasedTools;
import de.obvara.asn1.x509.Certificate;
import de.obvara.asn1.x509.CertificateSerialNumber;
import de.obvara.asn1.x509.Name;
import de.obvara.asn1.x509.attr.AttributeCertificate;
import de.obvara.security.algorithm.common.DigestAlgorithm;
import de.obvara.security.algorithm.common.SignatureAlgorithm;
import de.obvara.security.certificate.IX509AttributeCertificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.IX509CertificateFactory;
import de.obvara.security.certificate.X509CertificateFactory;
import de.obvara.security.certificate.filter.IX509CertificateFilter;
import de.obvara.security.certificate.filter.standard.X509CertificateSelector;
import de.obvara.security.certificate.provider.CertificateProvider;
import de.obvara.security.crl.IX509CRL;
import de.obvara.security.ocsp.IOCSPResponse;
import de.obvara.security.validation.IExtendedValidationData;
import de.obvara.security.validation.IExtendedValidationDataSupport;
import de.obvara.tools.digest.DigestTools;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.digest.IDigester;
import de.obvara.tools.yalf.api.ILogger;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A PKCS#7 based signature.
 * <p>
 * This class can be used to represent signatures in PKCS#7 based envelopes like
 * defined in <a href="http://www.ietf.org/rfc/rfc2630.txt">RFC2630 - CMS</a> or
 * <a href="http://www.ietf.org/rfc/rfc3852.txt">RFC3852</a>.
 * 
 */
public class PKCS7Signature implements IExtendedValidationDataSupport {

	/**
	 * Shared package logger; only the extended validation view below uses it, to report exceptions
	 * it swallows.
	 */
	private static final ILogger Log = PACKAGE.Log;

	/**
	 * The Certificates for this signature.
	 */
	private IX509PublicKeyCertificate[] certificates;

	/**
	 * The cached byte encoding.
	 */
	private byte[] pkcs7Bytes;

	/**
	 * Every accessor reads through getCMS(), so this parsed structure is the single source of
	 * signer, certificate and revocation data.
	 */
	private final CMS cms;

	/**
	 * Exception-free view for validators: each getter delegates to the outer signature and, on
	 * failure, logs a warning and returns an empty array instead of propagating.
	 */
	private IExtendedValidationData extendedValidationData = new IExtendedValidationData() {

		@Override
		public IX509PublicKeyCertificate[] getCertificates() {
			try {
				return PKCS7Signature.this.getCertificates();
			} catch (CertificateException | IOException e) {
				Log.warn(e.getMessage(), e);
			}
			return new IX509PublicKeyCertificate[0];
		}

		@Override
		public IX509CRL[] getCRLs() {
			try {
				RevocationInfos revocationInfos = PKCS7Signature.this
						.getRevocationInfos();
				return revocationInfos.getCRLs();
			} catch (IOException e) {
				Log.warn(e.getMessage(), e);
			}
			return new IX509CRL[0];
		}

		@Override
		public IOCSPResponse[] getOCSPResponses() {
			try {
				RevocationInfos revocationInfos = PKCS7Signature.this
						.getRevocationInfos();
				return revocationInfos.getOCSPResponses();
			} catch (IOException e) {
				Log.warn(e.getMessage(), e);
			}
			return new IOCSPResponse[0];
		}

	};

	/**
	 * Initialize this object with a PKCS#7 bytes object.
	 * 
	 * @param pkcs7Bytes
	 * @throws IOException
	 */

	public PKCS7Signature(byte[] pkcs7Bytes) throws IOException {
		super();
		assert (pkcs7Bytes != null);
		this.pkcs7Bytes = pkcs7Bytes;
		// Parsing happens eagerly here, so malformed input fails at construction with an
		// IOException rather than on a later accessor.
		cms = ASN1BasedTools.create(CMS.FACTORY, pkcs7Bytes);
	}

	/**
	 * Initialize this object with a CMS object.
	 * 
	 * @param cms
	 */

	public PKCS7Signature(CMS cms) {
		super();
		assert (cms != null);
		this.cms = cms;
	}

	/**
	 * Create a certificate selector for the given signer identifier, either by
	 * issuer and serial number or by subject key identifier.
	 * 
	 * @param sid
	 *            The &lt;SignerIdentifier&gt; element outlining the signer
	 *            certificate to find.
	 * @return A new instance of IX509CertificateFilter for the given arguments
	 * @throws IOException
	 */
	protected IX509CertificateFilter createCertificateSelector(SignerIdentifier sid)
			throws IOException {
		// Issuer and serial number take precedence; if that form is present but either part is
		// missing, the method returns null without trying the subject key identifier.
		IssuerAndSerialNumber issuerAndSerial = sid.getIssuerAndSerialNumber();
		if (issuerAndSerial != null) {
			X509CertificateSelector certificateSelector = new X509CertificateSelector();
			Name issuer = issuerAndSerial.getIssuer();
			CertificateSerialNumber serialNumber = issuerAndSerial.getSerialNumber();
			if (issuer != null && serialNumber != null) {
				certificateSelector.setIssuer(issuerAndSerial.getIssuer().getDEREncoded());
				certificateSelector.setSerialNumber(issuerAndSerial.getSerialNumber().getValue());
				return certificateSelector;
			}
			return null;
		}
		SubjectKeyIdentifier ski = sid.getSubjectKeyIdentifier();
		if (ski != null) {
			X509CertificateSelector certificateSelector = new X509CertificateSelector();
			certificateSelector.setSubjectKeyIdentifier(ski.getDEREncoded());
			return certificateSelector;
		}
		return null;
	}

	/**
	 * Returns null when the signer has no signed attributes or no messageDigest attribute.
	 * Otherwise it pairs the attribute's value with the canonical name of the hash algorithm
	 * resolved by getHashAlgorithm.
	 */
	public IDigest getAttrMessageDigest(int i) {
		SignerInfo signerInfo = getSignerInfo(i);
		SignedAttributes signedAttrs = signerInfo.getSignedAttrs();
		if (signedAttrs != null) {
			AttributeMessageDigest messageDigest = signedAttrs
					.getMessageDigestAttribut();
			if (messageDigest != null) {
				String digestAlgorithmName = getHashAlgorithm(i)
						.getCanonicalName();
				return DigestTools.createDigest(digestAlgorithmName,
						messageDigest.getMessageDigest());
			}
		}
		return null;
	}

	/**
	 * Without cached input bytes the CMS is DER-encoded again on every call, and an encoding
	 * failure yields null rather than an exception.
	 */
	public byte[] getBytes() {
		if (pkcs7Bytes == null) {
			try {
				return getCMS().getDEREncoded();
			} catch (IOException e) {
				return null;
			}
		} else {
			return pkcs7Bytes;
		}
	}

	public IX509PublicKeyCertificate[] getCertificates() throws CertificateException,
			IOException {
		if (certificates != null) {
			return certificates;
		}
		// Null entries in the set are skipped, so the result can be shorter than
		// certificateSet.size(); an absent set caches an empty array.
		List<IX509PublicKeyCertificate> list = new ArrayList<>();
		CertificateSet certificateSet = getCMS().getSignedData().getCertificates();
		if (certificateSet == null) {
			certificates = new IX509PublicKeyCertificate[0];
		} else {
			for (int i = 0; i < certificateSet.size(); i++) {
				Certificate certificate = certificateSet.get(i);
				if (certificate != null) {
					list.add(toX509Cert(certificate));
				}
			}
			certificates = list.toArray(new IX509PublicKeyCertificate[list
					.size()]);
		}
		return certificates;
	}

	/**
	 * @return Returns the cms.
	 */
	public CMS getCMS() {
		return cms;
	}

	/**
	 * The CMS content-type attached to the given signerInfo.
	 * <p>
	 * If this is not present null will be returned.
	 * 
	 * @param i
	 *            The number of the signerInfo element. %see
	 *            <code>getSignerInfosSize()</code>.
	 * @return The signerInfo specific CMS content-type.
	 */
	public String getContentType(int i) {
		// Each missing level (no signed attributes, no content-type attribute, no value) yields
		// null; otherwise the content-type identifier string is returned.
		SignerInfo signerInfo = getSignerInfo(i);
		SignedAttributes signedAttrs = signerInfo.getSignedAttrs();
		if (signedAttrs == null) {
			return null;
		}
		AttributeContentType contentType = signedAttrs.getContentType();
		if (contentType == null) {
			return null;
		}
		ContentType value = contentType.getContentType();
		if (value == null) {
			return null;
		}
		return value.getIdentifier();
	}

	public IDigester getDigester(int i) throws NoSuchAlgorithmException {
		DigestAlgorithm hashAlgorithm = getHashAlgorithm(i);
		if (hashAlgorithm == null) {
			// The unresolved OID becomes the exception message, so callers see which identifier
			// was unknown.
			throw new NoSuchAlgorithmException(getHashAlgorithmOID(i));
		} else {
			return DigestTools.createDigester(hashAlgorithm.getCanonicalName());
		}
	}

	@Override
	public IExtendedValidationData getExtendedValidationData() {
		return extendedValidationData;
	}

	/**
	 * @param i
	 * @return The DigestAlgorithm used by the signature.
	 */

	public DigestAlgorithm getHashAlgorithm(int i) {
		// First looks up the identifier directly as a digest algorithm. If that fails, it is
		// treated as a signature algorithm identifier and the hash name derived from it is looked
		// up instead. Null is returned when neither lookup matches.
		String algorithmName = getHashAlgorithmOID(i);
		DigestAlgorithm digestAlgorithm = DigestAlgorithm
				.lookupAlgorithm(algorithmName);
		if (digestAlgorithm == null) {
			// fall back to name
			algorithmName = SignatureAlgorithm
					.getHashAlgorithmName(algorithmName);
			digestAlgorithm = DigestAlgorithm.lookupAlgorithm(algorithmName);
		}
		return digestAlgorithm;
	}

	/**
	 * The digest algorithm identifier of the given signerInfo.
	 * 
	 * @param i
	 * @return The OID of the hash algorithm.
	 */

	public String getHashAlgorithmOID(int i) {
		SignerInfo signerInfo = getSignerInfo(i);
		return signerInfo.getDigestAlgorithm().getAlgorithm();
	}

	public IDigest getMessageDigest(SignerInfo signerInfo) {
		// Unlike getAttrMessageDigest, this works on a SignerInfo passed in directly and resolves
		// the algorithm by direct lookup only, without the signature-algorithm fallback.
		AttributeMessageDigest messageDigest = signerInfo.getSignedAttrs()
				.getMessageDigestAttribut();
		if (messageDigest == null) {
			return null;
		}
		String digestAlgorithmName = DigestAlgorithm
				.lookupAlgorithm(
						signerInfo.getDigestAlgorithm().getAlgorithm())
				.getCanonicalName();
		return DigestTools.createDigest(digestAlgorithmName,
				messageDigest.getMessageDigest());
	}

	/**
	 * 
	 * @return The RevocationInfos to this signature
	 */
	public RevocationInfos getRevocationInfos() {
		// A new wrapper is built on every call; if the SignedData has no crls field, it holds null
		// and yields empty arrays.
		RevocationInfoChoices revInfos = getCMS().getSignedData().getCrls();
		return new RevocationInfos(revInfos);
	}

	public String getSignatureAlgorithm(int i) {
		SignerInfo signerInfo = getSignerInfo(i);
		return signerInfo.getSignatureAlgorithm().getAlgorithm();
	}

	public byte[] getSignatureBytes(int i) {
		SignerInfo signerInfo = getSignerInfo(i);
		return signerInfo.getSignature().getBytes();
	}

	public SignedAttributes getSignedAttributes(int i) {
		SignerInfo signerInfo = getSignerInfo(i);
		return signerInfo.getSignedAttrs();
	}

	/**
	 * Null for detached signatures, where the signed data lives outside the CMS; hasSignedContent
	 * relies on this.
	 */
	public byte[] getSignedContent() {
		return getCMS().getSignedData().getEncapContentInfo().getContentBytes();
	}

	public IX509PublicKeyCertificate getSignerCertificate(int i)
			throws CertificateException, IOException {
		SignerInfo signerInfo = getSignerInfo(i);
		SignerIdentifier sid = signerInfo.getSid();
		CertificateSet certificateSet = getCMS().getSignedData()
				.getCertificates();
		if (certificateSet != null) {
			// Lookup by signer identifier happens inside the embedded set first; a certificate
			// found there is converted and returned without consulting the provider.
			try {
				Certificate certificate = certificateSet.getCertificate(sid);
				if (certificate != null) {
					return toX509Cert(certificate);
				}
			} catch (IllegalArgumentException e) {
				// that may happen in case of errors in the certificate set
				throw new CertificateException("error parsing certificate");
			}
		}
		// Fallback for signatures that only reference their certificate: the first match from the
		// global provider is returned, and null means neither source had it.
		IX509CertificateFilter certificateSelector = createCertificateSelector(sid);
		if (certificateSelector != null) {
			Iterator<?> it = CertificateProvider.get()
					.lookupCertificates(certificateSelector);
			if (it.hasNext()) {
				return (IX509PublicKeyCertificate) it.next();
			}
		}
		return null;
	}

	public SignerInfo getSignerInfo(int i) {
		// Valid indices run from 0 to getSignerInfosSize() - 1; all the per-index accessors in
		// this class go through this method.
		return getCMS().getSignedData().getSignerInfos().get(i);
	}

	/**
	 * @return Returns the signerInfosSize.
	 */
	public int getSignerInfosSize() {
		return getCMS().getSignedData().getSignerInfos().size();
	}

	public UnsignedAttributes getUnsignedAttributes(int i) {
		SignerInfo signerInfo = getSignerInfo(i);
		return signerInfo.getUnsignedAttrs();
	}

	public boolean hasSignedContent() {
		return getSignedContent() != null;
	}

	private IX509AttributeCertificate toX509Cert(AttributeCertificate cert)
			throws IOException, CertificateException {
		ByteArrayInputStream bais = new ByteArrayInputStream(cert.getDEREncoded());
		IX509CertificateFactory factory = X509CertificateFactory.get();

		IX509AttributeCertificate attributeCertificate = factory.createAttributeCertificate(bais);

		return attributeCertificate;
	}

	private IX509PublicKeyCertificate toX509Cert(Certificate cert)
			throws IOException, CertificateException {
		// Converts by re-encoding to DER and parsing with the shared certificate factory, so the
		// result is independent of the ASN.1 model object.
		ByteArrayInputStream bais = new ByteArrayInputStream(cert.getDEREncoded());
		IX509CertificateFactory factory = X509CertificateFactory.get();
		IX509PublicKeyCertificate publicKeyCertificate = factory.createPublicKeyCertificate(bais);

		return publicKeyCertificate;
	}

}
