// Stand-in test PKI for the local servers: makes the RSA keys and X.509 certificates they sign with (BouncyCastle).
package standin;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.util.Date;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AccessDescription;
import org.bouncycastle.asn1.x509.AuthorityInformationAccess;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.CRLDistPoint;
import org.bouncycastle.asn1.x509.DistributionPoint;
import org.bouncycastle.asn1.x509.DistributionPointName;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509ExtensionUtils;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/**
 * Test keys and certificates for the stand-in servers: a self-signed CA and certificates it issues,
 * optionally pointing at an OCSP responder and a CRL.
 */
public final class TestPki {

	public static final String PROVIDER = BouncyCastleProvider.PROVIDER_NAME;

	private static final SecureRandom RANDOM = new SecureRandom();

	static {
		if (Security.getProvider(PROVIDER) == null) {
			Security.addProvider(new BouncyCastleProvider());
		}
	}

	private TestPki() {
	}

	/**
	 * Makes sure the BouncyCastle provider is registered.
	 */
	public static void init() {
		// the static initializer does the work
	}

	public static KeyPair generateKeyPair() throws GeneralSecurityException {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048, RANDOM);
		return generator.generateKeyPair();
	}

	public static BigInteger newSerial() {
		return new BigInteger(63, RANDOM).add(BigInteger.ONE);
	}

	/**
	 * A self-signed CA certificate valid from an hour ago for two years.
	 */
	public static X509Certificate createCa(String commonName, KeyPair keyPair) throws GeneralSecurityException {
		X500Name name = new X500Name("CN=" + commonName + ",O=Stand-in Test PKI,C=DE");
		try {
			JcaX509ExtensionUtils utils = new JcaX509ExtensionUtils();
			X509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(name, newSerial(), notBefore(),
					notAfter(), name, keyPair.getPublic());
			builder.addExtension(Extension.basicConstraints, true, new BasicConstraints(true));
			builder.addExtension(Extension.keyUsage, true,
					new KeyUsage(KeyUsage.keyCertSign | KeyUsage.cRLSign | KeyUsage.digitalSignature));
			builder.addExtension(Extension.subjectKeyIdentifier, false,
					utils.createSubjectKeyIdentifier(keyPair.getPublic()));
			return sign(builder, keyPair.getPrivate());
		} catch (java.io.IOException e) {
			throw new GeneralSecurityException(e);
		}
	}

	/**
	 * An end entity certificate issued by the CA.
	 *
	 * @param purpose
	 *            extended key usage (critical), or null
	 * @param ocspUrl
	 *            OCSP responder for the authority information access, or null
	 * @param crlUrl
	 *            CRL distribution point, or null
	 */
	public static X509Certificate issue(X509Certificate issuer, PrivateKey issuerKey, String commonName,
			PublicKey publicKey, KeyPurposeId purpose, String ocspUrl, String crlUrl) throws GeneralSecurityException {
		return issue(issuer, issuerKey, new X500Name("CN=" + commonName + ",O=Stand-in Test PKI,C=DE"), publicKey,
				purpose, ocspUrl, crlUrl);
	}

	/**
	 * An end entity certificate for the subject <code>name</code> issued by the CA (otherwise as
	 * above).
	 */
	public static X509Certificate issue(X509Certificate issuer, PrivateKey issuerKey, X500Name name,
			PublicKey publicKey, KeyPurposeId purpose, String ocspUrl, String crlUrl) throws GeneralSecurityException {
		try {
			JcaX509ExtensionUtils utils = new JcaX509ExtensionUtils();
			X509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(issuer, newSerial(), notBefore(),
					notAfter(), name, publicKey);
			builder.addExtension(Extension.basicConstraints, true, new BasicConstraints(false));
			builder.addExtension(Extension.keyUsage, true,
					new KeyUsage(KeyUsage.digitalSignature | KeyUsage.nonRepudiation));
			builder.addExtension(Extension.subjectKeyIdentifier, false, utils.createSubjectKeyIdentifier(publicKey));
			builder.addExtension(Extension.authorityKeyIdentifier, false,
					utils.createAuthorityKeyIdentifier(issuer));
			if (purpose != null) {
				builder.addExtension(Extension.extendedKeyUsage, true, new ExtendedKeyUsage(purpose));
			}
			if (ocspUrl != null) {
				builder.addExtension(Extension.authorityInfoAccess, false, new AuthorityInformationAccess(
						new AccessDescription(AccessDescription.id_ad_ocsp,
								new GeneralName(GeneralName.uniformResourceIdentifier, ocspUrl))));
			}
			if (crlUrl != null) {
				DistributionPointName point = new DistributionPointName(
						new GeneralNames(new GeneralName(GeneralName.uniformResourceIdentifier, crlUrl)));
				builder.addExtension(Extension.cRLDistributionPoints, false,
						new CRLDistPoint(new DistributionPoint[] { new DistributionPoint(point, null, null) }));
			}
			return sign(builder, issuerKey);
		} catch (java.io.IOException e) {
			throw new GeneralSecurityException(e);
		}
	}

	public static X509CertificateHolder holder(X509Certificate certificate) throws GeneralSecurityException {
		try {
			return new X509CertificateHolder(certificate.getEncoded());
		} catch (java.io.IOException e) {
			throw new GeneralSecurityException(e);
		}
	}

	private static X509Certificate sign(X509v3CertificateBuilder builder, PrivateKey key)
			throws GeneralSecurityException {
		try {
			X509CertificateHolder holder = builder
					.build(new JcaContentSignerBuilder("SHA256withRSA").setProvider(PROVIDER).build(key));
			return new JcaX509CertificateConverter().setProvider(PROVIDER).getCertificate(holder);
		} catch (org.bouncycastle.operator.OperatorCreationException e) {
			throw new GeneralSecurityException(e);
		}
	}

	private static Date notBefore() {
		return new Date(System.currentTimeMillis() - 3600_000L);
	}

	private static Date notAfter() {
		return new Date(System.currentTimeMillis() + 2L * 365 * 24 * 3600_000L);
	}
}
