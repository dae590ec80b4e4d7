package de.obvara.security.method.pkcs7.signing;

import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.app.signature.ISignatureContainerEntryProcessor;
import de.obvara.security.app.signature.ISigner;
import de.obvara.security.method.ades.IAdESSigner;
import de.obvara.security.method.pkcs7.verification.PKCS7SignatureContainer;
import de.obvara.tools.digest.IDigest;

import java.io.IOException;

/**
 * A signer description for the creation of signatures.
 * 
 * @api
 */
public interface IPKCS7Signer extends IAdESSigner {

	/**
	 * Attribute providers are queried during sign; signed ones must be registered before signing
	 * starts.
	 */
	void addAttributeProvider(IAttributeProvider attributeProvider);

	/**
	 * Post processors run on the produced signature container entries.
	 */
	void addPostProcessor(ISignatureContainerEntryProcessor postProcessor);

	/**
	 * The underlying signer; its certificate path supplies the signer certificate used by
	 * attribute providers.
	 */
	ISigner getDigestSigner();

	void removeAttributeProvider(IAttributeProvider attributeProvider);

	/**
	 * if true, the signer certificate and the certificate chain certificates
	 * will be included in the 'certificates' field of the CMS structure.
	 */
	void setIncludeCertificates(boolean includeCertificates);

	/**
	 * Calculate a signature for the digest <code>digest</code>.
	 * 
	 * @param digest
	 *            The {@link IDigest} for which to compute the signature.
	 * 
	 * @api
	 */
	PKCS7SignatureContainer sign(IDigest digest) throws IOException, SecurityApplicationException;

	/**
	 * Calculate a signature for the digest <code>digest</code>.
	 * 
	 * @param digest
	 *            The {@link IDigest} for which to compute the signature.
	 * @param initRandom
	 *            random value for signature initialization
	 * 
	 * @api
	 */
	PKCS7SignatureContainer sign(IDigest digest, byte[] initRandom) throws IOException, SecurityApplicationException;

	/**
	 * Calculate a signature for the digest <code>digest</code>.
	 * 
	 * @param digest
	 *            The {@link IDigest} for which to compute the signature.
	 * @param initRandom
	 *            random value for signature initialization
	 * @param signatureFormat
	 *            Optional supported signature format. May be null.
	 * 
	 * @api
	 */
	PKCS7SignatureContainer sign(IDigest digest, byte[] initRandom, String signatureFormat)
			throws IOException, SecurityApplicationException;

}
