/*
 * Supplies the certificates that the base collector needs from one CMS signed-data structure. The
 * signer's certificate is found in the embedded certificate set by the SignerInfo's signer
 * identifier. Every other embedded certificate is offered as a candidate for path building. Each
 * certificate is re-parsed from its DER encoding through X509CertificateFactory, and parse
 * failures surface as IOException. No attribute certificates are supplied.
 */
package de.obvara.security.method.pkcs7.signing;

import de.obvara.asn1.cms.CMS;
import de.obvara.asn1.cms.SignerIdentifier;
import de.obvara.asn1.cms.SignerInfo;
import de.obvara.asn1.x509.Certificate;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.X509CertificateFactory;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.yalf.api.ILogger;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.List;

/**
 * A {@link IValidationDataCollector} used with signerinfo based signatures.
 *
 */
public class SignerInfoValidationDataCollector extends ValidationDataCollector {

	private static final ILogger Log = PACKAGE.Log;

	private static final IMessageBundle Msg = PACKAGE.Messages;

	private final CMS cms;

	private final SignerInfo signerInfo;

	/**
	 * Only stores the references; nothing is looked up or parsed until the base class's collect()
	 * calls the getters.
	 */
	public SignerInfoValidationDataCollector(SignerInfo signerInfo, CMS cms) {
		super();
		this.signerInfo = signerInfo;
		this.cms = cms;
	}

	@Override
	protected List<IX509Certificate> getAdditionalCertificates() throws IOException {
		List<IX509Certificate> allEmbeddedCertificates = new ArrayList<IX509Certificate>();
		// getAllExcept leaves out the certificate matching the signer identifier, so the signer
		// certificate is not offered again as an additional certificate; the raw double cast
		// reinterprets the element type of the returned list.
		List<Certificate> embeddedX509Certificates = (List<Certificate>) (List) cms.getSignedData().getCertificates()
				.getAllExcept(signerInfo.getSid());
		for (Certificate embeddedX509Certificate : embeddedX509Certificates) {
			try {
				IX509PublicKeyCertificate x509Certificate = X509CertificateFactory.get()
						.createPublicKeyCertificate(new ByteArrayInputStream(embeddedX509Certificate.getDEREncoded()));
				allEmbeddedCertificates.add(x509Certificate);
			} catch (CertificateException exc) {
				// One unparsable embedded certificate aborts the whole list, keeping the original
				// exception as the cause.
				throw new IOException(exc.getLocalizedMessage(), exc);
			}
		}
		return allEmbeddedCertificates;
	}

	@Override
	protected IX509Certificate[] getAttributeCertificates() throws IOException {
		// An empty array means collect() walks revocation data only for the signer certificate.
		return new IX509Certificate[0];
	}

	@Override
	protected IX509Certificate[] getSignerCertificates() throws IOException {
		SignerIdentifier sid = signerInfo.getSid();
		Certificate certificate = cms.getSignedData().getCertificates().getCertificate(sid);
		// A signer identifier that matches no embedded certificate stops collection before any
		// path building.
		if (certificate == null) {
			throw new IOException(Msg.getString("AttributeOCSPProvider.ErrorNoCertificateFound"));
		}
		try {
			ByteArrayInputStream inputStream = new ByteArrayInputStream(certificate.getDEREncoded());
			IX509PublicKeyCertificate result = X509CertificateFactory.get().createPublicKeyCertificate(inputStream);
			// The result always holds exactly one certificate.
			return new IX509PublicKeyCertificate[] { result };
		} catch (CertificateException exc) {
			throw new IOException(exc);
		}
	}
}
