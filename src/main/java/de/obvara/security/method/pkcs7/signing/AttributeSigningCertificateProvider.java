/*
 * Builds the signed attribute that ties a signature to the signer's certificate through a hash of
 * that certificate plus its issuer and serial number. getAttribute takes the first certificate of
 * the digest signer's certificate path. It hashes that certificate's encoding with the same
 * algorithm that produced the content digest. For the SHA-1 OID it emits the v1 SigningCertificate
 * structure. For any other algorithm it emits the v2 structure, which also records the hash
 * algorithm OID. It returns null, adding no attribute, when there is no signer certificate or when
 * the hash cannot be computed.
 */
package de.obvara.security.method.pkcs7.signing;

import de.obvara.asn1.cms.CMS;
import de.obvara.asn1.cms.SignerInfo;
import de.obvara.asn1.cms.attr.AttributeSigningCertificate;
import de.obvara.asn1.cms.attr.AttributeSigningCertificateV2;
import de.obvara.asn1.cms.attr.ESSCertID;
import de.obvara.asn1.cms.attr.ESSCertIDv2;
import de.obvara.asn1.cms.attr.SigningCertificate;
import de.obvara.asn1.cms.attr.SigningCertificateV2;
import de.obvara.asn1.common.Attribute;
import de.obvara.asn1.common.GeneralName;
import de.obvara.asn1.common.GeneralNames;
import de.obvara.asn1.model.ASN1Tools;
import de.obvara.asn1.x509.CertificateSerialNumber;
import de.obvara.asn1.x509.Name;
import de.obvara.asn1.x509.attr.IssuerSerial;
import de.obvara.security.algorithm.common.DigestAlgorithm;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.tools.digest.DigestTools;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.digest.IDigester;
import de.obvara.tools.yalf.api.ILogger;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;

/**
 * Create an appropriate v1 {@link AttributeSigningCertificate} or
 * {@link AttributeSigningCertificateV2} attribute depending on the digest
 * algorithm.
 *
 */
public class AttributeSigningCertificateProvider implements IAttributeProvider {
	private static final ILogger Log = PACKAGE.Log;

	public AttributeSigningCertificateProvider() {
		super();
	}

	@Override
	public Attribute getAttribute(CMS cms, SignerInfo signerInfo, IDigest digest, IPKCS7Signer signer) throws IOException {
		IX509PublicKeyCertificate[] signerCertPath = signer
				.getDigestSigner().getCertificatePath();
		IX509Certificate signerCert = null;
		if (signerCertPath != null && signerCertPath.length > 0) {
			// Element 0 of the path is taken as the signer's own certificate; the rest of the
			// chain is not used here.
			signerCert = signerCertPath[0];
		}
		// With an empty or null path, or a null first element, null is returned instead of an
		// attribute.
		if (signerCert == null) {
			return null;
		}
		String algorithmName = digest.getAlgorithmName();
		// The OID is used for two things: choosing between the v1 and v2 structures, and, in v2,
		// as the recorded hash algorithm.
		String alg = DigestAlgorithm.lookupOID(algorithmName);

		// Issuer and serial are built before hashing, so an IOException while parsing the issuer
		// name propagates even when hashing would have failed quietly.
		IssuerSerial issuerSerial = getIssuerSerial(signerCert);
		byte[] certHash = getCertHash(signerCert, algorithmName);
		// getCertHash has already logged the cause, so the attribute is simply left out.
		if (certHash == null) {
			return null;
		}

		// SHA-1 uses the v1 attribute
		if ("1.3.14.3.2.26".equals(alg)) {
			// ESSCertID has no algorithm field, which is why this branch is taken only for the
			// SHA-1 OID.
			AttributeSigningCertificate attr = (AttributeSigningCertificate) AttributeSigningCertificate.FACTORY
					.createNew();
			SigningCertificate signingCertificate = (SigningCertificate) SigningCertificate.FACTORY
					.createNew();
			attr.addSigningCertificate(signingCertificate);
			ESSCertID essCertId = (ESSCertID) ESSCertID.FACTORY.createNew();
			signingCertificate.addCert(essCertId);
			essCertId.setCertHash(certHash);
			essCertId.setIssuerSerial(issuerSerial);
			return attr;
		}
		AttributeSigningCertificateV2 attr = (AttributeSigningCertificateV2) AttributeSigningCertificateV2.FACTORY
				.createNew();
		SigningCertificateV2 signingCertificate = (SigningCertificateV2) SigningCertificateV2.FACTORY
				.createNew();
		attr.addSigningCertificate(signingCertificate);
		ESSCertIDv2 essCertId = (ESSCertIDv2) ESSCertIDv2.FACTORY.createNew();
		signingCertificate.addCert(essCertId);
		// For example, a SHA-256 content digest yields a SHA-256 hash of the certificate, labelled
		// with the OID looked up for that name.
		essCertId.setHashAlgorithmOID(alg);
		essCertId.setCertHash(certHash);
		essCertId.setIssuerSerial(issuerSerial);
		return attr;

	}

	/**
	 * Hashes the complete encoded certificate with a new digester. An unknown algorithm or an
	 * encoding failure is logged as a warning and null is returned, rather than throwing.
	 */
	private byte[] getCertHash(IX509Certificate signerCert, String algorithmName) {
		try {
			IDigester digester = DigestTools.createDigester(algorithmName);
			IDigest certHashDigest = digester.digest(signerCert
					.getEncoded());
			byte[] certHash = certHashDigest.getBytes();
			return certHash;
		} catch (NoSuchAlgorithmException | CertificateEncodingException e) {
			Log.warn(e.getMessage(), e);
		}
		return null;
	}

	/**
	 * The issuer principal's encoded name is parsed into a Name and wrapped as the only
	 * GeneralName of the issuer. The serial is taken directly from the certificate.
	 */
	private IssuerSerial getIssuerSerial(IX509Certificate signerCert)
			throws IOException {
		GeneralNames names = (GeneralNames) GeneralNames.FACTORY.createNew();
		names.addName(GeneralName.create((Name) Name.FACTORY.create(ASN1Tools
				.create(signerCert.getIssuerX500Principal().getEncoded()))));
		IssuerSerial issuerSerial = (IssuerSerial) IssuerSerial.FACTORY
				.createNew();
		issuerSerial.setIssuer(names);
		issuerSerial.setSerial(CertificateSerialNumber.create(signerCert
				.getSerialNumber()));
		return issuerSerial;
	}

	@Override
	public boolean isToBeSigned() {
		// true places this attribute in the signed set.
		return true;
	}
}
