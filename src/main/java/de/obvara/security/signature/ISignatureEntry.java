package de.obvara.security.signature;

import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.signature.attribute.IAttributeMap;
import de.obvara.tools.digest.IDigest;

import java.io.IOException;
import java.security.cert.CertificateException;
import java.util.Date;
import java.util.List;

/**
 * Representation of a signer of a structure.
 * 
 */
public interface ISignatureEntry extends ISignatureContainerEntry {

	/**
	 * @return A list of {@link IX509PublicKeyCertificate} instances referenced
	 *         by the signature but different from the
	 *         {@link #getSignerCertificate()}.
	 * @throws IOException
	 * @throws CertificateException
	 */
	public List<IX509PublicKeyCertificate> getAdditionalCertificates()
			throws CertificateException, IOException;

	/**
	 * @return The content type or <code>null</code>.
	 */
	public String getContentType();

	/**
	 * @return The name of the algorithm that was used to create a digest of the
	 *         signed content.
	 */
	public String getHashAlgorithmName();

	/**
	 * @return The name of the algorithm that was used to create the signature.
	 */
	public String getEncryptionAlgorithmName();

	/**
	 * @return The human readable location of signing or <code>null</code>.
	 */
	public String getLocation();

	/**
	 * @return The human readable reason for signing or <code>null</code>.
	 */
	public String getReason();

	/**
	 * @return The encrypted digest.
	 */
	public byte[] getSignatureBytes();

	/**
	 * Optional attributes that were part of signature creation.
	 * 
	 * @return
	 */
	public IAttributeMap getSignedAttributes();

	/**
	 * @return The digest of the content.
	 */
	public IDigest getSignedContentDigest();

	/**
	 * @return The certificate identifying the signer.
	 * @throws IOException
	 * @throws CertificateException
	 */
	public IX509PublicKeyCertificate getSignerCertificate()
			throws CertificateException, IOException;

	/**
	 * The time of signature creation as claimed by the "client".
	 * 
	 * @return At the moment the signature was created according to the long-term
	 *         private key owners system (may be forged) or <code>null</code> in	 
	 *         case there is no such information available.
	 */
	public Date getSigningTime();

	/**
	 * Additional unsigned attributes.
	 */
	public IAttributeMap getUnsignedAttributes();
}
