/*
 * Builds a CMS SignedData without encapsulated content, for a digest computed elsewhere. With a
 * basic signer, sign takes the certificate path and derives the digest and signature algorithm
 * identifiers. It then lets the signed-attribute providers fill in attributes on a draft CMS that
 * has no signature yet, and signs either the hash of those attributes or the bare digest. Next it
 * rebuilds the CMS with the signature value plus any unsigned attributes, and runs every post
 * processor on every container entry. A non-basic signer returns CMS bytes itself, and only
 * unsigned attributes are merged into its first signer. The provider and post-processor lists are
 * instance state used by every sign call.
 */
package de.obvara.security.method.pkcs7.signing;

import de.obvara.asn1.cms.CMS;
import de.obvara.security.algorithm.common.DigestAlgorithm;
import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.app.signature.ISignatureContainerEntryProcessor;
import de.obvara.security.app.signature.ISigner;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.method.pkcs7.verification.PKCS7Signature;
import de.obvara.security.method.pkcs7.verification.PKCS7SignatureContainer;
import de.obvara.security.signature.ISignatureContainerEntry;
import de.obvara.tools.digest.DigestTools;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.cert.CertificateEncodingException;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.PSSParameterSpec;
import java.util.ArrayList;
import java.util.List;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.asn1.cms.CMSObjectIdentifiers;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.asn1.cms.IssuerAndSerialNumber;
import org.bouncycastle.asn1.cms.SignedData;
import org.bouncycastle.asn1.cms.SignerIdentifier;
import org.bouncycastle.asn1.cms.SignerInfo;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.RSASSAPSSparams;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.Certificate;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.SignerInformationStore;
import org.bouncycastle.operator.DefaultSignatureAlgorithmIdentifierFinder;

/**
 * The {@link IPKCS7Signer} that builds a detached CMS SignedData around a basic
 * (digest) {@link ISigner}: the signed attributes of the registered providers are
 * digested and signed by the digest signer, then the unsigned attributes are added
 * and the post processors run on the result. A signer that is not basic (e.g. AIS) makes the
 * CMS signature itself; the unsigned attributes are added to its signer info.
 */
public class PKCS7Signer implements IPKCS7Signer {

	private static final ILogger Log = PACKAGE.Log;

	private final ISigner digestSigner;

	/**
	 * Providers in registration order; each provider is asked on every sign call and decides by
	 * isToBeSigned whether its attribute is signed or unsigned.
	 */
	private final List<IAttributeProvider> attributeProviders = new ArrayList<>();

	/**
	 * Unlike providers, the same post processor may be added twice and then runs twice.
	 */
	private final List<ISignatureContainerEntryProcessor> postProcessors = new ArrayList<>();

	/**
	 * When true, the whole certificate path goes into the certificates field of the SignedData.
	 */
	private boolean includeCertificates = true;

	/**
	 * Content type and message digest are registered from the start, RFC 5652 requires both as
	 * soon as signed attributes are present.
	 */
	public PKCS7Signer(ISigner digestSigner) {
		super();
		this.digestSigner = digestSigner;
		addAttributeProvider(new AttributeContentTypeProvider());
		addAttributeProvider(new AttributeMessageDigestProvider());
	}

	@Override
	public void addAttributeProvider(IAttributeProvider attributeProvider) {
		// Null and already registered providers (by equals) are ignored, so adding one of the two
		// defaults again has no effect.
		if (attributeProvider != null && !attributeProviders.contains(attributeProvider)) {
			attributeProviders.add(attributeProvider);
		}
	}

	@Override
	public void addPostProcessor(ISignatureContainerEntryProcessor postProcessor) {
		if (postProcessor != null) {
			postProcessors.add(postProcessor);
		}
	}

	protected List<Attribute> collectAttributes(CMS cms, boolean toBeSigned, IDigest digest)
			throws IOException {
		// Providers only see the first signer info; every CMS this class builds holds exactly one.
		de.obvara.asn1.cms.SignerInfo signerInfo = cms.getSignedData().getSignerInfos().get(0);
		List<Attribute> result = new ArrayList<>();
		// Iterating over a copy lets a provider add or remove providers while attributes are
		// collected, without a ConcurrentModificationException.
		for (IAttributeProvider provider : new ArrayList<>(attributeProviders)) {
			if (provider.isToBeSigned() != toBeSigned) {
				continue;
			}
			de.obvara.asn1.common.Attribute attribute = provider.getAttribute(cms, signerInfo, digest,
					this);
			if (attribute != null) {
				// The project's attribute is converted to the Bouncy Castle type through its ASN.1
				// form; a provider returning null contributes nothing.
				result.add(Attribute.getInstance(attribute.toASN1Primitive()));
			}
		}
		return result;
	}

	protected CMS createCMS(AlgorithmIdentifier digestAlgorithm, ASN1Set certificates,
			SignerInfo signerInfo) {
		// The encapsulated content is data with no content, i.e. a detached signature; the digest
		// algorithm set has one entry and there are no CRLs.
		SignedData signedData = new SignedData(new DERSet(digestAlgorithm),
				new ContentInfo(CMSObjectIdentifiers.data, null), certificates, null,
				new DERSet(signerInfo));
		return CMS.FACTORY.create(new ContentInfo(CMSObjectIdentifiers.signedData, signedData));
	}

	protected AlgorithmIdentifier createDigestAlgorithm(String hashAlgorithmName)
			throws SecurityApplicationException {
		// An unknown name is reported here, before anything is signed.
		String oid = DigestAlgorithm.lookupOID(hashAlgorithmName);
		if (oid == null) {
			throw new SecurityApplicationException("unknown digest algorithm " + hashAlgorithmName);
		}
		return new AlgorithmIdentifier(new ASN1ObjectIdentifier(oid));
	}

	/**
	 * RSA signatures are declared as rsaEncryption (RSASSA-PSS when the signer has PSS parameters),
	 * other key types by the combined hash-with-key algorithm.
	 */
	protected AlgorithmIdentifier createSignatureAlgorithm(AlgorithmIdentifier digestAlgorithm,
			String hashAlgorithmName) throws SecurityApplicationException {
		// The PSS check comes first, so with PSS parameters the encryption algorithm name is not
		// looked at.
		String encryption = getDigestSigner().getEncryptionAlgorithmName();
		AlgorithmParameterSpec spec = getDigestSigner().getAlgorithmParameterSpec();
		if (spec instanceof PSSParameterSpec) {
			PSSParameterSpec pss = (PSSParameterSpec) spec;
			// MGF1 is parameterized with the same digest algorithm as the hash, so hash and mask
			// generation always match.
			AlgorithmIdentifier mgf = new AlgorithmIdentifier(PKCSObjectIdentifiers.id_mgf1,
					digestAlgorithm);
			RSASSAPSSparams params = new RSASSAPSSparams(digestAlgorithm, mgf,
					new ASN1Integer(pss.getSaltLength()), new ASN1Integer(pss.getTrailerField()));
			return new AlgorithmIdentifier(PKCSObjectIdentifiers.id_RSASSA_PSS, params);
		}
		// A signer that names no encryption algorithm is treated as RSA.
		if (encryption == null || "RSA".equalsIgnoreCase(encryption)) {
			return new AlgorithmIdentifier(PKCSObjectIdentifiers.rsaEncryption, DERNull.INSTANCE);
		}
		// For hash "SHA-256" and encryption "ECDSA" the name is "SHA256WITHECDSA", which the
		// Bouncy Castle finder maps to its identifier.
		String name = hashAlgorithmName.replace("-", "").toUpperCase() + "WITH"
				+ encryption.toUpperCase();
		try {
			return new DefaultSignatureAlgorithmIdentifierFinder().find(name);
		} catch (IllegalArgumentException e) {
			throw new SecurityApplicationException("unknown signature algorithm " + name, e);
		}
	}

	@Override
	public ISigner getDigestSigner() {
		return digestSigner;
	}

	public boolean isIncludeCertificates() {
		return includeCertificates;
	}

	@Override
	public void removeAttributeProvider(IAttributeProvider attributeProvider) {
		attributeProviders.remove(attributeProvider);
	}

	@Override
	public void setIncludeCertificates(boolean includeCertificates) {
		this.includeCertificates = includeCertificates;
	}

	@Override
	public PKCS7SignatureContainer sign(IDigest digest) throws IOException,
			SecurityApplicationException {
		// Delegates with no random input and no format.
		return sign(digest, null, null);
	}

	@Override
	public PKCS7SignatureContainer sign(IDigest digest, byte[] initRandom) throws IOException,
			SecurityApplicationException {
		return sign(digest, initRandom, null);
	}

	/**
	 * The digest signer takes no random input, so <code>initRandom</code> is not used; the
	 * signature format is only logged, the format follows from the attribute providers.
	 */
	@Override
	public PKCS7SignatureContainer sign(IDigest digest, byte[] initRandom, String signatureFormat)
			throws IOException, SecurityApplicationException {
		// The level check avoids building the message when debug output is off.
		if (Log.isLoggable(Level.DEBUG)) {
			Log.debug("PKCS7Signer.sign format " + signatureFormat);
		}
		// The signer is prepared before the path is chosen, so both the basic and the non-basic
		// path start from a prepared signer.
		getDigestSigner().signPrepare();
		if (!getDigestSigner().isBasic()) {
			// a signer of a higher level (e.g. AIS) answers with the CMS signature itself, its
			// certificate comes with it; the unsigned attributes (e.g. a timestamp) are added to it
			PKCS7Signature signature = new PKCS7Signature(getDigestSigner().sign(
					digest.getEncoded()));
			List<Attribute> unsignedAttributes = collectAttributes(signature.getCMS(), false, digest);
			// Without unsigned attributes, the signer's CMS is returned as received.
			if (unsignedAttributes.isEmpty()) {
				return new PKCS7SignatureContainer(signature);
			}
			try {
				CMSSignedData signedData = new CMSSignedData(signature.getBytes());
				// Unsigned attributes already present in the first signer are kept and the new
				// ones appended after them; other signers are dropped by replaceSigners.
				SignerInformation signer = signedData.getSignerInfos().getSigners().iterator().next();
				ASN1EncodableVector attributes = signer.getUnsignedAttributes() == null ? new ASN1EncodableVector()
						: signer.getUnsignedAttributes().toASN1EncodableVector();
				attributes.addAll(unsignedAttributes.toArray(new Attribute[0]));
				// Unsigned attributes lie outside the signed data, so replacing them leaves the
				// signature value valid.
				signer = SignerInformation.replaceUnsignedAttributes(signer, new AttributeTable(attributes));
				return new PKCS7SignatureContainer(new PKCS7Signature(CMSSignedData.replaceSigners(signedData,
						new SignerInformationStore(signer)).getEncoded()));
			} catch (CMSException e) {
				// Errors from re-parsing or rebuilding the CMS reach the caller as IOException.
				throw new IOException(e);
			}
		}
		IX509PublicKeyCertificate[] certificatePath = getDigestSigner().getCertificatePath();
		// The first certificate of the path is taken as the signer's, so a missing path or a null
		// first entry stops signing here.
		if (certificatePath == null || certificatePath.length == 0 || certificatePath[0] == null) {
			throw new SecurityApplicationException("no signer certificate");
		}
		IX509PublicKeyCertificate certificate = certificatePath[0];
		// The digest's algorithm name drives the digest identifier, the signature identifier and
		// the hashing of the signed attributes.
		String hashAlgorithmName = digest.getAlgorithmName();
		AlgorithmIdentifier digestAlgorithm = createDigestAlgorithm(hashAlgorithmName);
		AlgorithmIdentifier signatureAlgorithm = createSignatureAlgorithm(digestAlgorithm,
				hashAlgorithmName);
		// The signer is identified by issuer and serial number of its certificate.
		SignerIdentifier sid = new SignerIdentifier(new IssuerAndSerialNumber(
				X500Name.getInstance(certificate.getIssuerX500Principal().getEncoded()),
				certificate.getSerialNumber()));
		// Stays null when certificates are excluded, which leaves the optional certificates field
		// out.
		ASN1Set certificates = null;
		if (isIncludeCertificates()) {
			ASN1EncodableVector vector = new ASN1EncodableVector();
			for (IX509PublicKeyCertificate pathCertificate : certificatePath) {
				try {
					vector.add(Certificate.getInstance(pathCertificate.getEncoded()));
				} catch (CertificateEncodingException e) {
					throw new IOException(e.getMessage(), e);
				}
			}
			// DERSet sorts its elements by encoding, so the path order is not kept in the output.
			certificates = new DERSet(vector);
		}
		// signed attributes, collected on a CMS that has no signature yet
		CMS unsignedCMS = createCMS(digestAlgorithm, certificates, new SignerInfo(sid,
				digestAlgorithm, (ASN1Set) null, signatureAlgorithm, new DEROctetString(new byte[0]),
				(ASN1Set) null));
		List<Attribute> signedAttributes = collectAttributes(unsignedCMS, true, digest);
		DERSet signedAttributesSet = null;
		byte[] toBeSigned;
		// With no signed attributes, the signature covers the given digest directly.
		if (signedAttributes.isEmpty()) {
			toBeSigned = digest.getEncoded();
		} else {
			// The signed attributes are hashed as a DER SET with the same algorithm as the content
			// digest, as CMS requires; the same set object is then stored in the signer info, so
			// the signed and the stored bytes match.
			signedAttributesSet = new DERSet(signedAttributes.toArray(new Attribute[0]));
			try {
				toBeSigned = DigestTools.createDigester(hashAlgorithmName)
						.digest(signedAttributesSet.getEncoded(ASN1Encoding.DER)).getEncoded();
			} catch (GeneralSecurityException e) {
				throw new SecurityApplicationException(e.getMessage(), e);
			}
		}
		// The signer receives a hash value, not the data, which is why only basic signers can be
		// used on this path.
		byte[] signatureValue = getDigestSigner().sign(toBeSigned);
		SignerInfo signerInfo = new SignerInfo(sid, digestAlgorithm, signedAttributesSet,
				signatureAlgorithm, new DEROctetString(signatureValue), (ASN1Set) null);
		CMS cms = createCMS(digestAlgorithm, certificates, signerInfo);
		// unsigned attributes may depend on the signature value
		List<Attribute> unsignedAttributes = collectAttributes(cms, false, digest);
		if (!unsignedAttributes.isEmpty()) {
			// The signer info is rebuilt rather than changed because the unsigned attributes are
			// set through its constructor; the signature stays valid since only unsigned data is
			// added.
			signerInfo = new SignerInfo(sid, digestAlgorithm, signedAttributesSet,
					signatureAlgorithm, new DEROctetString(signatureValue),
					new DERSet(unsignedAttributes.toArray(new Attribute[0])));
			cms = createCMS(digestAlgorithm, certificates, signerInfo);
		}
		PKCS7SignatureContainer container = new PKCS7SignatureContainer(cms);
		// Post processors run in the order added, each over all entries of the container before
		// the next one starts.
		for (ISignatureContainerEntryProcessor postProcessor : postProcessors) {
			for (ISignatureContainerEntry entry : container.getEntries()) {
				postProcessor.process(getDigestSigner(), entry);
			}
		}
		return container;
	}
}
