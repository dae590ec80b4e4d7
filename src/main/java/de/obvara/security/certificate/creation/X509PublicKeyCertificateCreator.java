/*
 * Builds and signs an X.509 v3 certificate with Bouncy Castle from settings made through the
 * setters; only the key pair is required, all other settings have defaults. The subject name is
 * built from country, organization and common name, and the issuer name and key given to setIssuer
 * take the place of the subject and the own private key. The signed result is converted to a JDK
 * certificate and wrapped by CertificateTools; createEntity pairs it with the private key.
 */
package de.obvara.security.certificate.creation;

import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.extension.IX509Extension;
import de.obvara.security.privatekey.KeyCertificatePair;

import java.io.IOException;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.X500NameBuilder;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/**
 * Creates an X.509 v3 certificate for a key pair, self-signed unless an issuer key and name are
 * set, with the extensions added.
 */
public class X509PublicKeyCertificateCreator {

	private String country;

	private final List<IX509Extension> extensions = new ArrayList<IX509Extension>();

	/**
	 * issuer and issuerKey are chosen on their own when building: a null issuer makes the subject
	 * the issuer name, a null issuerKey makes the key pair's private key sign.
	 */
	private X500Name issuer;

	private PrivateKey issuerKey;

	private KeyPair keyPair;

	private String name;

	private String organization;

	private BigInteger serialNumber;

	/**
	 * A JCA signature algorithm name; it must suit the signing key, since JcaContentSignerBuilder
	 * builds the signer from it.
	 */
	private String signatureAlgorithm = "SHA256withRSA"; //$NON-NLS-1$

	private Date validFrom;

	private Date validTo;

	public X509PublicKeyCertificateCreator() {
		super();
	}

	public void addExtension(IX509Extension extension) {
		extensions.add(extension);
	}

	/**
	 * The certificate.
	 */
	public IX509PublicKeyCertificate createCertificate() throws GeneralSecurityException, IOException {
		if (keyPair == null) {
			throw new GeneralSecurityException("no key pair"); //$NON-NLS-1$
		}
		X500Name subject = createSubject();
		// No start means the moment of the call; no end means 365 days of 86,400,000 ms later, so
		// a start at epoch ms 0 ends at 31,536,000,000, leap days ignored.
		Date from = validFrom == null ? new Date() : validFrom;
		Date to = validTo;
		if (to == null) {
			// The 365L keeps the product in long arithmetic; in int it would exceed 2^31 - 1 and
			// overflow.
			to = new Date(from.getTime() + 365L * 24 * 60 * 60 * 1000);
		}
		// BigInteger(int, Random) yields a value from 0 to 2^64 - 1, so the serial is non-negative
		// and at most 64 bits.
		BigInteger serial = serialNumber == null ? new BigInteger(64, new SecureRandom()).abs() : serialNumber;
		PublicKey publicKey = keyPair.getPublic();
		X509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(issuer == null ? subject : issuer, serial,
				from, to, subject, publicKey);
		for (IX509Extension extension : extensions) {
			byte[] value = extension.getValue();
			// Extensions are added in the order they were given; one whose value is null is left
			// out.
			if (value != null) {
				// The value bytes are parsed back into an ASN.1 object, so they must be a complete
				// encoding, or fromByteArray throws IOException.
				builder.addExtension(new ASN1ObjectIdentifier(extension.getOid()), extension.isCritical(),
						ASN1Primitive.fromByteArray(value));
			}
		}
		try {
			ContentSigner signer = new JcaContentSignerBuilder(signatureAlgorithm)
					.build(issuerKey == null ? keyPair.getPrivate() : issuerKey);
			// build signs the certificate structure; the converter turns the holder into a
			// java.security.cert.X509Certificate and may throw CertificateException, which is a
			// GeneralSecurityException.
			return CertificateTools.wrapJDKCert(new JcaX509CertificateConverter().getCertificate(builder.build(signer)));
		} catch (OperatorCreationException e) {
			throw new GeneralSecurityException(e);
		}
	}

	/**
	 * The private key with its new certificate.
	 */
	public KeyCertificatePair createEntity() throws GeneralSecurityException, IOException {
		// Each call creates a new certificate, with a fresh random serial and start time when
		// those are unset.
		return new KeyCertificatePair(keyPair.getPrivate(), createCertificate());
	}

	/**
	 * RDNs are added in the order C, O, CN; CN is always present and is empty text without a name,
	 * so country "DE", no organization and name "Test" give the RDNs C=DE and CN=Test.
	 */
	protected X500Name createSubject() {
		X500NameBuilder builder = new X500NameBuilder(BCStyle.INSTANCE);
		// Only a two-character country is used, so "DEU" is dropped silently instead of rejected.
		if (country != null && country.length() == 2) {
			builder.addRDN(BCStyle.C, country);
		}
		if (organization != null) {
			builder.addRDN(BCStyle.O, organization);
		}
		builder.addRDN(BCStyle.CN, name == null ? "" : name); //$NON-NLS-1$
		return builder.build();
	}

	public KeyPair getKeyPair() {
		return keyPair;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	/**
	 * Sign with an issuer key instead of self-signing.
	 */
	public void setIssuer(X500Name issuer, PrivateKey issuerKey) {
		this.issuer = issuer;
		this.issuerKey = issuerKey;
	}

	public void setKeyPair(KeyPair keyPair) {
		this.keyPair = keyPair;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setOrganization(String organization) {
		this.organization = organization;
	}

	/**
	 * null restores a random serial for each creation.
	 */
	public void setSerialNumber(BigInteger serialNumber) {
		this.serialNumber = serialNumber;
	}

	public void setSignatureAlgorithm(String signatureAlgorithm) {
		this.signatureAlgorithm = signatureAlgorithm;
	}

	/**
	 * null means the moment of creation; validTo null means one year after the start.
	 */
	public void setValidFrom(Date validFrom) {
		this.validFrom = validFrom;
	}

	public void setValidTo(Date validTo) {
		this.validTo = validTo;
	}
}
