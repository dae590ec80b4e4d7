package de.obvara.security.app.signature;

import de.obvara.security.app.ISecurityApplication;
import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.info.X500SimpleName;
import de.obvara.security.device.IPrincipalSupport;
import de.obvara.tools.expression.ConstantResolver;
import de.obvara.tools.expression.ResolveProperty;

import java.security.spec.AlgorithmParameterSpec;
import java.util.Collection;

/**
 * Signing application that also exposes principal information; its ARG_* constants are the
 * argument keys used to configure it.
 */
public interface ISigner extends ISecurityApplication, IPrincipalSupport {

	/**
	 * Default parameter.
	 */
	String ARG_DIGESTSIGNER = "digestSigner";

	/**
	 * Argument key for the name of the item being signed.
	 */
	String ARG_ITEMNAME = "itemName";

    /**
	 * Default parameter.
	 */
	String ARG_SIGNER_IDENTIFIER = "signerIdentifier";

	/**
	 * Default parameter.
	 */
	String ARG_SIGNER_PASSWORD = "signerPassword";

	/**
	 * Argument keys choosing whether the certificate chain or path is embedded in the signature.
	 */
	String ARG_INCLUDECERTIFICATECHAIN = "includeCertificateChain";

	String ARG_INCLUDECERTIFICATEPATH = "includeCertificatePath";

	/**
	 * Argument keys for the hash algorithm choice: the set the engine supports, a preferred one,
	 * and the one actually used.
	 */
	String ARG_SUPPORTEDHASHALGORITHMS = "supportedHashAlgorithms";

	String ARG_PREFERREDHASHALGORITHM = "preferredHashAlgorithm";

	String ARG_HASHALGORITHM = "hashAlgorithm";

	/**
	 * AlgorithmParameterSpec for signature algorithm
	 */
	String ARG_ALGORITHMPARAMETERSPEC = "algorithmParameterSpec";

	/**
	 * Kept only for older callers.
	 */
	@Deprecated
	void buildCertificatePath();

	/**
	 * The request level for advanced electronic signatures. One of
	 * EnumAdESFamily.ESIG, EnumAdESFamily.ADES_BES, EnumAdESFamily.ADES_EPES.
	 * 
	 * @return The adESFamily to request from the signer.
	 */
	AdESFamily getAdESFamily();

	/**
	 * Return the {@link AlgorithmParameterSpec} for the signature operation.
	 * 
	 * @return
	 */
	AlgorithmParameterSpec getAlgorithmParameterSpec();

	/**
	 * The approximated maximum size that the signature container is expected to
	 * use. A negative value means that no value is provided and the signature
	 * applications default value is applied.
	 * 
	 * @return The maximum signature container size.
	 */
	int getApproximatedContainerSize();

	/**
	 * An array of certificates valid for signing. If the signer has not been
	 * initialized before, an empty array is assumed.<br/>
	 * 
	 * @return Null if the signer has not been initialized.
	 */
	IX509PublicKeyCertificate[] getCertificatePath();

	/**
	 * Name of the encryption algorithm paired with the hash algorithm when signing.
	 */
	String getEncryptionAlgorithmName();

	/**
	 * @return The name of the hash algorithm used for any digest operation.
	 */
	String getHashAlgorithmName();

	/**
	 * Return the name of the preferred hash algorithm that should be used for
	 * digest operations. This may also be <code>null</code> if there is no such
	 * hint.<br/>
	 * Note that the signer can work with any other hash algorithm (available to
	 * the signer) too. See also
	 * {@link ISigner#getSupportedHashAlgorithmNames()}.
	 * 
	 * @return The preferred hash algorithm for the signer.
	 */
	String getPreferredHashAlgorithmName();

	/**
	 * Return a list of hash algorithms the signing engine supports.
	 * 
	 * @return A list of hash algorithm names supported by the signer.
	 */
	Collection<String> getSupportedHashAlgorithmNames();

	/**
	 * Reports whether this signer works in basic mode; the meaning comes from the implementing
	 * class.
	 */
	boolean isBasic();

	/**
	 * Resolves "issuer" from the first certificate of the path, which is taken to be the signer's
	 * own certificate.
	 */
	@ResolveProperty(property = "issuer")
	default public Object resolveIssuer() {
		IX509PublicKeyCertificate[] certificatePath = getCertificatePath();
		IX509PublicKeyCertificate cert = null;
		// A null or empty path is not an error; it yields an empty constant instead of throwing.
		if (certificatePath != null && certificatePath.length != 0) {
			cert = certificatePath[0];
		}
		if (cert != null) {
			return new X500SimpleName(cert.getIssuerX500Principal());
		}
		// Returned so expressions that use "issuer" still resolve, to an empty string, before the
		// signer is initialized.
		return new ConstantResolver("");
	}

	/**
	 * Resolves "subject" the same way as "issuer", from the first certificate of the path.
	 */
	@ResolveProperty(property = "subject")
	default public Object resolveSubject() {
		IX509PublicKeyCertificate[] certificatePath = getCertificatePath();
		IX509PublicKeyCertificate cert = null;
		if (certificatePath != null && certificatePath.length != 0) {
			cert = certificatePath[0];
		}
		if (cert != null) {
			return new X500SimpleName(cert.getSubjectX500Principal());
		}
		// Empty fallback, so templates that use the subject do not fail on a signer without
		// certificates.
		return new ConstantResolver("");
	}

	/**
	 * 
	 * @param adESFamily The adESFamily to request from the signer.
	 */
	void setAdESFamily(AdESFamily adESFamily);

	/**
	 * May throw if the signer cannot use the requested hash algorithm.
	 */
	void setHashAlgorithmName(String name) throws SecurityApplicationException;

	/**
	 * Sign the data byte array (which is normally a digest) and return the raw
	 * signature block bytes (pkcs #1 style).
	 * 
	 * @param data The data to be signed.
	 * 
	 * @return The raw signature block.
	 * 
	 * @throws SecurityApplicationException
	 */
	byte[] sign(byte[] data) throws SecurityApplicationException;

	/**
	 * A chance to prepare the signature process. No data to sign is provided to
	 * the signer at this time, but the signer may prepare for the actual
	 * signing (like opening a signature session)<br/>
	 * 
	 * @throws SecurityApplicationException
	 */
	default void signPrepare() throws SecurityApplicationException {
	}
}
