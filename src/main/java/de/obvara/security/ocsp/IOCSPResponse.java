package de.obvara.security.ocsp;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;

import java.io.IOException;
import java.security.cert.CertificateException;
import java.security.cert.X509Extension;
import java.util.Date;

/**
 * A basic OCSP response: the responder's statements about the status of certificates, signed
 * by the responder.
 */
public interface IOCSPResponse extends X509Extension {

	/**
	 * The archive cutoff extension of the response, or null.
	 */
	public Date getArchiveCutoff();

	/**
	 * The certificates the responder included (for the validation of its signature).
	 */
	public IX509PublicKeyCertificate[] getCertificates() throws CertificateException, IOException;

	/**
	 * The DER encoded BasicOCSPResponse.
	 */
	public byte[] getEncoded() throws IOException;

	/**
	 * The underlying implementation object.
	 */
	public Object getImpl();

	/**
	 * The time the responder signed this response.
	 */
	public Date getProducedAt();

	/**
	 * The responder id as text (a name or a hex key hash).
	 */
	public String getReponderId();

	public byte[] getSignature();

	public String getSignatureAlgorithm();

	/**
	 * The statement about <code>certificate</code>, issued by <code>issuerCertificate</code>,
	 * or null if the response has none.
	 */
	public IOCSPSingleResult getSingleResult(IX509Certificate certificate,
			IX509PublicKeyCertificate issuerCertificate);

	public int getVersion();

	/**
	 * The issuer is needed because OCSP identifies a certificate by its issuer's name and key
	 * hashes together with its serial number.
	 */
	public boolean hasStatusOfCertificate(IX509Certificate certificate, IX509PublicKeyCertificate issuerCertificate);

	/**
	 * true if every statement of the response says "good".
	 */
	public boolean isAllCertificatesGood();
}
