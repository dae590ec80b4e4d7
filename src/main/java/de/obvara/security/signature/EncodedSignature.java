package de.obvara.security.signature;

import de.obvara.security.algorithm.common.DigestAlgorithm;
import de.obvara.security.algorithm.common.SignatureAlgorithm;
import de.obvara.security.app.validation.BasicSignatureContainerValidator;
import de.obvara.security.app.validation.ISignatureContainerEntryDefaultStateFactory;
import de.obvara.security.app.validation.ISignatureContainerValidator;
import de.obvara.security.app.validation.ISignatureEntryValidator;
import de.obvara.security.app.validation.common.TimestampEntryDefaultStateFactory;
import de.obvara.security.app.validation.pkcs1.EncodedSignatureEntryValidator;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.signature.attribute.EmptyAttributeMap;
import de.obvara.security.signature.attribute.IAttributeMap;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.locator.ByteArrayLocator;
import de.obvara.tools.locator.ILocator;

import java.io.IOException;
import java.security.AlgorithmParameters;
import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.PSSParameterSpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * A signed object that is characterized by the actual binary signature of
 * arbitrary signature algorithm. In opposite to the implementations like
 * {@link CMS} or {@link IPDFSignature} the content signed by this object is
 * undefined and has to be known from application context.
 * <p>
 * This generic signature validator only checks the signature itself, not the
 * signed object.
 * <p>
 * This class is used for devices that produce nothing else than a PKCS1, raw or
 * PSS signature and where signing and signature validation is managed outside of
 * a certain PDF or CMS containers.
 * 
 */
public class EncodedSignature extends AbstractSignatureContainer implements
		ISignatureEntry {

	private final IX509PublicKeyCertificate[] certificates;

	private final String hashAlgorithmName;

	private final String encodingSchemeName;

	private String algorithmOid;

	private final AlgorithmParameterSpec algorithmParameterSpec;

	/**
	 * Create an {@link EncodedSignature} for the given signature data and the
	 * given algorithm OID.
	 * <p>
	 * The method understands some basic algorithm OIDs and will throw a
	 * {@link NoSuchAlgorithmException} if the OID is not known / supported.
	 * 
	 * @param signatureData
	 * @param oid
	 * @param algorithmParameters
	 * @param certificate
	 * @return The corresponding {@link EncodedSignature} object.
	 * @throws GeneralSecurityException
	 */
	public static EncodedSignature create(byte[] signatureData, String oid,
			byte[] algorithmParameters, IX509PublicKeyCertificate certificate)
			throws GeneralSecurityException {
		return create(signatureData, oid, algorithmParameters, certificate, null);
	}

	/**
	 * Create an {@link EncodedSignature} for the given signature data and the
	 * given algorithm OID.
	 * <p>
	 * The method understands some basic algorithm OIDs and will throw a
	 * {@link NoSuchAlgorithmException} if the OID is not known / supported.
	 * 
	 * @param signatureData
	 * @param oid
	 * @param algorithmParameters
	 * @param certificate
	 * @param fallBackDigestAlgorithmName
	 *            The digest algorithm to be usen if the oid does not contain
	 *            hints about a digest algorithm
	 * @return The corresponding {@link EncodedSignature} object.
	 * @throws GeneralSecurityException
	 */
	public static EncodedSignature create(byte[] signatureData, String oid,
			byte[] algorithmParameters, IX509PublicKeyCertificate certificate,
			String fallBackDigestAlgorithmName) throws GeneralSecurityException {
		String digestAlgorithmName = null;
		String encodingSchemeName = null;
		AlgorithmParameterSpec algorithmParameterSpec = null;
		// The RSASSA-PSS OID needs its encoded parameters, since the digest is taken from them
		// rather than from the OID.
		if ("1.2.840.113549.1.1.10".equals(oid)) {
			PSSParameterSpec parameterSpec = createAlgorithmParameters(
					algorithmParameters, "PSS", PSSParameterSpec.class);
			if (parameterSpec == null) {
				throw new NoSuchAlgorithmException(
						"RSASSA-PSS without algorithm parameters");
			}
			// The PSS parameter digest name is normalized to the canonical name used elsewhere.
			digestAlgorithmName = DigestAlgorithm
					.lookupAlgorithm(parameterSpec.getDigestAlgorithm())
					.getCanonicalName();
			encodingSchemeName = "EMSA-PSS";
			algorithmParameterSpec = parameterSpec;
		} else {
			digestAlgorithmName = SignatureAlgorithm.getHashAlgorithmName(oid);
			// Only RSA gets an encoding scheme here; other key types leave it null.
			if ("RSA".equals(SignatureAlgorithm.getEncryptionAlgorithmName(oid))) {
				encodingSchemeName = "PKCS1Type1";
			}
		}
		// The fallback applies only when neither the OID nor the PSS parameters yield a digest.
		if (digestAlgorithmName == null) {
			digestAlgorithmName = fallBackDigestAlgorithmName;
		}
		if (digestAlgorithmName == null) {
			throw new NoSuchAlgorithmException("Digest algorithm for " + oid
					+ " unknown");
		}
		EncodedSignature signature = new EncodedSignature(signatureData,
				encodingSchemeName, algorithmParameterSpec, digestAlgorithmName,
				certificate);
		// Overwrites the OID derived in the constructor so the caller's original OID is kept.
		signature.setAlgorithmOid(oid);
		return signature;
	}

	protected static <T extends AlgorithmParameterSpec> T createAlgorithmParameters(
			byte[] encoded, String transformation,
			Class<T> parameterSpecClazz) throws GeneralSecurityException {
		// Null input means no parameters, which the PSS branch turns into
		// NoSuchAlgorithmException.
		if (encoded == null) {
			return null;
		}
		AlgorithmParameters parameters = AlgorithmParameters
				.getInstance(transformation);
		try {
			parameters.init(encoded);
		} catch (IOException e) {
			throw new GeneralSecurityException(e);
		}
		return parameters.getParameterSpec(parameterSpecClazz);
	}

	public EncodedSignature(byte[] signatureBytes, String encodingSchemeName,
			AlgorithmParameterSpec algorithmParameterSpec,
			String digestAlgorithmName, IX509PublicKeyCertificate signerCertificate) {
		this(signatureBytes, encodingSchemeName, algorithmParameterSpec,
				digestAlgorithmName,
				new IX509PublicKeyCertificate[] { signerCertificate });
	}

	public EncodedSignature(byte[] signatureBytes, String encodingSchemeName,
			AlgorithmParameterSpec algorithmParameterSpec,
			String digestAlgorithmName, IX509PublicKeyCertificate[] certificates) {
		// The signature bytes become the container's impl object and are returned by getBytes.
		super(signatureBytes);
		this.encodingSchemeName = encodingSchemeName;
		this.algorithmParameterSpec = algorithmParameterSpec;
		this.hashAlgorithmName = digestAlgorithmName;
		this.certificates = certificates;
		// The first array element is the signer; certificates must hold at least one element or
		// this throws ArrayIndexOutOfBoundsException.
		if (certificates[0] == null) {
			throw new IllegalArgumentException("No certificate available");
		}
		// Runs after all fields are set because deriving reads the signer key algorithm, digest
		// and scheme. Subclasses overriding deriveAlgorithmOid see their own fields uninitialized
		// here.
		algorithmOid = deriveAlgorithmOid();
	}

	public EncodedSignature(byte[] signatureBytes, String encodingSchemeName,
			String digestAlgorithmName, IX509PublicKeyCertificate signerCertificate) {
		this(signatureBytes, encodingSchemeName, null, digestAlgorithmName,
				signerCertificate);
	}

	public EncodedSignature(byte[] signatureBytes, String encodingSchemeName,
			String digestAlgorithmName, IX509PublicKeyCertificate[] certificates) {
		this(signatureBytes, encodingSchemeName, null, digestAlgorithmName,
				certificates);
	}

	@Override
	protected ISignatureContainerValidator createSignatureContainerValidator() {
		return new BasicSignatureContainerValidator();
	};

	protected String deriveAlgorithmOid() {
		return SignatureAlgorithm.createOID(getEncryptionAlgorithmName(),
				getHashAlgorithmName(), getEncodingSchemeName());
	};

	@Override
	public <T> T getAdapter(Class<T> adapterType) {
		if (adapterType == ISignatureEntryValidator.class) {
			return (T) new EncodedSignatureEntryValidator();
		}
		if (adapterType == ISignatureContainerEntryDefaultStateFactory.class) {
			return (T) new TimestampEntryDefaultStateFactory();
		}
		return super.getAdapter(adapterType);
	}

	@Override
	public List<IX509PublicKeyCertificate> getAdditionalCertificates() {
		// Copied into an ArrayList because Arrays.asList cannot remove; dropping index 0 leaves
		// everything but the signer, or an empty list for a single certificate.
		List<IX509PublicKeyCertificate> result = new ArrayList<IX509PublicKeyCertificate>(
				Arrays.asList(getCertificates()));
		result.remove(0);
		return result;
	}

	/**
	 * @return Returns the algorithmOid.
	 */
	public String getAlgorithmOid() {
		return algorithmOid;
	}

	/**
	 * @return Returns the algorithmParameterSpec.
	 */
	public AlgorithmParameterSpec getAlgorithmParameterSpec() {
		return algorithmParameterSpec;
	}

	public byte[] getBytes() {
		return (byte[]) getImpl();
	}

	public IX509PublicKeyCertificate[] getCertificates() {
		return certificates;
	}

	@Override
	public String getContentType() {
		return "application/octet-stream";
	}

	@Override
	public Date getCreationTime() {
		return getSigningTime();
	}

	/**
	 * @deprecated
	 */
	@Deprecated
	public String getDigestAlgorithmName() {
		return getHashAlgorithmName();
	}

	public String getEncodingSchemeName() {
		return encodingSchemeName;
	}

	@Override
	public String getEncryptionAlgorithmName() {
		// The signature algorithm follows the signer's public key, for example "RSA".
		return getSignerCertificate().getPublicKey().getAlgorithm();
	}

	@Override
	public List<? extends ISignatureContainerEntry> getEntries() {
		// This signature is its own single container entry, so getSize is always 1.
		return Collections.singletonList(this);
	}

	@Override
	public String getHashAlgorithmName() {
		return hashAlgorithmName;
	}

	@Override
	public String getLocation() {
		return null;
	}

	@Override
	public ILocator getLocator() {
		return new ByteArrayLocator(getBytes(), getTypedName());
	}

	@Override
	public String getReason() {
		return null;
	}

	@Override
	public byte[] getSignatureBytes() {
		return getBytes();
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
		return certificates[0];
	}

	@Override
	public Date getSigningTime() {
		return null;
	}

	/**
	 * File name given to the locator over the raw bytes.
	 */
	public String getTypedName() {
		return "signature.p1s";
	}

	@Override
	public IAttributeMap getUnsignedAttributes() {
		return EmptyAttributeMap.INSTANCE;
	}

	/**
	 * @param algorithmOid
	 *            The algorithmOid to set.
	 */
	public void setAlgorithmOid(String algorithmOid) {
		this.algorithmOid = algorithmOid;
	}
}
