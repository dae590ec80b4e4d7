/*
 * Signs a single file with a detached CMS signature written beside it, and validates that
 * signature later. sign turns the certificate path into Bouncy Castle holders and picks the
 * signature algorithm from the key type and the digest name. A custom ContentSigner hashes the
 * signed attributes and passes their DER DigestInfo to the ISigner. verify reads the .p7s file and
 * digests the file with the algorithm found in it. It then runs the context's signature container
 * validator, with that context made current for the call.
 */
package de.obvara.directorysigner.validation;

import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.app.signature.ISigner;
import de.obvara.security.app.validation.IValidationContext;
import de.obvara.security.app.validation.IValidationParameters;
import de.obvara.security.app.validation.common.ValidationContext;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.method.pkcs7.verification.PKCS7Signature;
import de.obvara.security.method.pkcs7.verification.PKCS7SignatureContainer;
import de.obvara.security.signature.ISignatureContainer;
import de.obvara.security.validation.IVSSignatureContainer;
import de.obvara.security.validation.IValidationState;
import de.obvara.tools.digest.DigestTools;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.locator.FileLocator;
import de.obvara.tools.locator.ILocator;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.cert.CertificateEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.DigestInfo;
import org.bouncycastle.asn1.x9.X9ObjectIdentifiers;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSProcessableFile;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.SignerInfoGeneratorBuilder;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.DefaultDigestAlgorithmIdentifierFinder;
import org.bouncycastle.operator.DefaultSignatureAlgorithmIdentifierFinder;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.RuntimeOperatorException;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

/**
 * A file of a sealed directory (container, component or id file) together with its detached
 * CMS (PKCS#7) signature, stored beside it as "&lt;name&gt;.p7s". Signing hands the DigestInfo
 * of the signed attributes to the {@link ISigner}; verification hands the signature and the file
 * digest to the validation context's signature container validator.
 */
public class VTSignedFile implements IVTSignedFile {

	/**
	 * Appended to the full file path, so a.xml is signed in a.xml.p7s.
	 */
	public static final String SUFFIX_SIGNATURE = ".p7s"; //$NON-NLS-1$

	private static final String DEFAULT_HASH = "SHA-256"; //$NON-NLS-1$

	private final File file;

	/**
	 * Null means the global context from ValidationContext.get() is used; it is looked up again on
	 * each call.
	 */
	private IValidationContext validationContext;

	public VTSignedFile(File file) {
		super();
		this.file = file;
	}

	/** "SHA256", "sha-256" and the like as the JCA name "SHA-256". */
	protected static String jcaDigestName(String name) {
		// A null name falls back to SHA-256.
		if (name == null) {
			return DEFAULT_HASH;
		}
		String canonical = DigestTools.canonicalName(name);
		// Only canonical forms of SHA followed by digits are rewritten, e.g. SHA256 becomes
		// SHA-256 and SHA1 becomes SHA-1. Any other name is returned as passed in, not in its
		// canonical form.
		if (canonical.matches("SHA\\d+")) { //$NON-NLS-1$
			return "SHA-" + canonical.substring(3); //$NON-NLS-1$
		}
		return name;
	}

	/**
	 * The digest of the file with the algorithm of its signature, SHA-256 if it has none yet.
	 */
	public IDigest getFileDigest() throws IOException {
		String algorithm = DEFAULT_HASH;
		ISignatureContainer signature = getSignature();
		if (signature instanceof PKCS7SignatureContainer) {
			PKCS7Signature pkcs7 = ((PKCS7SignatureContainer) signature).getPkcs7Signature();
			// Only the first signer info decides the algorithm. No signer infos, no hash algorithm
			// or a missing signature file all keep SHA-256.
			if (pkcs7.getSignerInfosSize() > 0 && pkcs7.getHashAlgorithm(0) != null) {
				algorithm = jcaDigestName(pkcs7.getHashAlgorithm(0).getCanonicalName());
			}
		}
		return getFileDigest(algorithm);
	}

	protected IDigest getFileDigest(String algorithm) throws IOException {
		try (InputStream in = new FileInputStream(file)) {
			return DigestTools.digest(DigestTools.createDigester(algorithm), in);
		} catch (GeneralSecurityException e) {
			throw new IOException(e.getLocalizedMessage(), e);
		}
	}

	@Override
	public File getFile() {
		return file;
	}

	@Override
	public Object getImpl() {
		return file;
	}

	/**
	 * The stored signature, null if there is none.
	 */
	@Override
	public ISignatureContainer getSignature() throws IOException {
		File signatureFile = getSignatureFile();
		// Anything other than a regular file, including a directory of that name, counts as no
		// signature.
		if (!signatureFile.isFile()) {
			return null;
		}
		return new PKCS7SignatureContainer(new PKCS7Signature(Files.readAllBytes(signatureFile.toPath())));
	}

	public File getSignatureFile() {
		return new File(file.getPath() + SUFFIX_SIGNATURE);
	}

	@Override
	public ILocator getSignatureLocator() {
		return new FileLocator(getSignatureFile());
	}

	public IValidationContext getValidationContext() {
		if (validationContext == null) {
			return ValidationContext.get();
		}
		return validationContext;
	}

	public void setValidationContext(IValidationContext validationContext) {
		this.validationContext = validationContext;
	}

	/**
	 * Create the detached signature of the file with <code>signer</code> and write it beside the
	 * file, replacing an earlier one.
	 */
	@Override
	public void sign(final ISigner signer) throws IOException {
		IX509PublicKeyCertificate[] path = signer.getCertificatePath();
		// Without a certificate there is no signer identity for the SignerInfo, so signing stops
		// before any file is written.
		if (path == null || path.length == 0) {
			throw new IOException("signer has no certificate"); //$NON-NLS-1$
		}
		try {
			List<X509CertificateHolder> certificates = new ArrayList<>();
			for (IX509PublicKeyCertificate certificate : path) {
				certificates.add(new X509CertificateHolder(certificate.getEncoded()));
			}
			// The first certificate of the path is used as the signer's certificate. All of them,
			// including it, go into the certificate store of the signature.
			X509CertificateHolder signerCertificate = certificates.get(0);
			final String digestName = jcaDigestName(signer.getHashAlgorithmName());
			final AlgorithmIdentifier digestAlgorithm = new DefaultDigestAlgorithmIdentifierFinder().find(digestName);
			// The key algorithm OID of the signer certificate selects the suffix: EC and DSA keys
			// are matched, and every other key is treated as RSA.
			String keyAlgorithm = signerCertificate.getSubjectPublicKeyInfo().getAlgorithm().getAlgorithm().getId();
			String suffix;
			if (X9ObjectIdentifiers.id_ecPublicKey.getId().equals(keyAlgorithm)) {
				suffix = "withECDSA"; //$NON-NLS-1$
			} else if (X9ObjectIdentifiers.id_dsa.getId().equals(keyAlgorithm)) {
				suffix = "withDSA"; //$NON-NLS-1$
			} else {
				suffix = "withRSA"; //$NON-NLS-1$
			}
			// Removes the hyphen to form the Bouncy Castle name, e.g. SHA-256 with an RSA key
			// gives SHA256withRSA.
			final AlgorithmIdentifier signatureAlgorithm = new DefaultSignatureAlgorithmIdentifierFinder()
					.find(digestName.replace("-", "") + suffix); //$NON-NLS-1$ //$NON-NLS-2$
			// The generator writes the DER encoding of the signed attributes into this stream and
			// then asks for the signature. A new instance is made per sign call, so the buffer
			// holds only that one encoding.
			ContentSigner contentSigner = new ContentSigner() {
				private final ByteArrayOutputStream out = new ByteArrayOutputStream();

				@Override
				public AlgorithmIdentifier getAlgorithmIdentifier() {
					return signatureAlgorithm;
				}

				@Override
				public OutputStream getOutputStream() {
					return out;
				}

				@Override
				public byte[] getSignature() {
					try {
						byte[] hash = MessageDigest.getInstance(digestName).digest(out.toByteArray());
						// The hash is wrapped in a DigestInfo with NULL parameters, so the ISigner
						// receives the complete structure to sign rather than a bare hash.
						byte[] digestInfo = new DigestInfo(new AlgorithmIdentifier(digestAlgorithm.getAlgorithm(), DERNull.INSTANCE), hash).getEncoded(ASN1Encoding.DER);
						return signer.sign(digestInfo);
					} catch (GeneralSecurityException | IOException | SecurityApplicationException e) {
						// getSignature can't throw checked exceptions, so failures travel as a
						// RuntimeOperatorException and are unwrapped in the catch below.
						throw new RuntimeOperatorException(e.getLocalizedMessage(), e);
					}
				}
			};
			CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
			generator.addSignerInfoGenerator(new SignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder()
					.build()).build(contentSigner, signerCertificate));
			generator.addCertificates(new JcaCertStore(toJava(certificates)));
			// Passing false keeps the file content out of the CMS structure, which makes the
			// signature detached. The content is still read from the file to compute its digest.
			CMSSignedData signedData = generator.generate(new CMSProcessableFile(file), false);
			Files.write(getSignatureFile().toPath(), signedData.getEncoded(ASN1Encoding.DER));
		} catch (CertificateEncodingException | OperatorCreationException | CMSException e) {
			throw new IOException(file.getAbsolutePath() + ": " + e.getLocalizedMessage(), e); //$NON-NLS-1$
		} catch (RuntimeOperatorException e) {
			// Reports the underlying cause, e.g. the ISigner's exception, with the file path
			// prefixed.
			Throwable cause = e.getCause() == null ? e : e.getCause();
			throw new IOException(file.getAbsolutePath() + ": " + cause.getLocalizedMessage(), cause); //$NON-NLS-1$
		}
	}

	/**
	 * JcaCertStore takes JCA certificates, so the holders are converted back. A conversion failure
	 * is rethrown as a CertificateEncodingException carrying only the message, and sign turns it
	 * into an IOException.
	 */
	private static List<java.security.cert.X509Certificate> toJava(List<X509CertificateHolder> holders)
			throws CertificateEncodingException {
		List<java.security.cert.X509Certificate> result = new ArrayList<>();
		try {
			for (X509CertificateHolder holder : holders) {
				result.add(new org.bouncycastle.cert.jcajce.JcaX509CertificateConverter().getCertificate(holder));
			}
		} catch (java.security.cert.CertificateException e) {
			throw new CertificateEncodingException(e.getLocalizedMessage());
		}
		return result;
	}

	@Override
	public String toString() {
		return "VTSignedFile[" + file + "]"; //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Validate the stored signature over the file with <code>parameters</code>. A missing or
	 * unreadable signature gives an invalid state.
	 */
	@Override
	public IVSFileSignature verify(IValidationParameters parameters) {
		try {
			ISignatureContainer signature = getSignature();
			// A missing .p7s file gives an invalid state naming the expected path instead of an
			// exception.
			if (signature == null) {
				return VSFileSignature.createInvalid(this, "signature missing: " //$NON-NLS-1$
						+ getSignatureFile().getAbsolutePath());
			}
			// The validator runs with this object's context as the current one. The previous
			// current context is restored in finally, even if validation throws.
			IValidationContext previous = ValidationContext.getCurrent();
			ValidationContext.setCurrent(getValidationContext());
			IVSSignatureContainer state;
			try {
				state = getValidationContext().getSignatureContainerValidator().validate(signature, getFileDigest(),
						parameters);
			} finally {
				ValidationContext.setCurrent(previous);
			}
			// The file-level state starts valid and takes the container validator's result as its
			// signature state.
			VSFileSignature result = new VSFileSignature(this, IValidationState.STATE_VALID);
			result.setSignatureState(state);
			return result;
		} catch (IOException | RuntimeException e) {
			// I/O and runtime failures from reading, digesting or validating become an invalid
			// state with the file path, so verify does not throw for them.
			return VSFileSignature.createInvalid(this, file.getAbsolutePath() + ": " + e.getLocalizedMessage()); //$NON-NLS-1$
		}
	}

}
