package de.obvara.security;

import de.obvara.security.app.validation.pkcs7.CMSEnvironment;
import de.obvara.security.certificate.common.DefaultX509CertificateFactory;
import de.obvara.security.method.xml.signing.XMLSignatureEnvironment;
import de.obvara.security.provider.BouncyCastleProviderInstaller;
import de.obvara.security.provider.ObvaraProviderInstaller;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.Date;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/**
 * Test fixture: RSA keys and certificates made with BouncyCastle.
 */
public final class TestKeys {

	/**
	 * Installs what the de.obvara.security instrument declares at start: JCA providers, the
	 * certificate factory, XML resolvers, CMS decoders.
	 */
	public static void installSecurityInstrument() {
		new BouncyCastleProviderInstaller().install();
		new ObvaraProviderInstaller().install();
		new DefaultX509CertificateFactory();
		new XMLSignatureEnvironment().install();
		new CMSEnvironment().install();
	}

	public static KeyPair rsa() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		return generator.generateKeyPair();
	}

	/** A certificate for <code>subject</code>, issued by <code>issuer</code> (self-signed if equal). */
	public static X509Certificate certificate(String subject, PublicKey key, String issuer, PrivateKey issuerKey,
			long serial, boolean ca) throws Exception {
		long now = System.currentTimeMillis();
		X509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(new X500Name(issuer),
				BigInteger.valueOf(serial), new Date(now - 3600_000L), new Date(now + 86400_000L),
				new X500Name(subject), key);
		builder.addExtension(Extension.basicConstraints, true, new BasicConstraints(ca));
		builder.addExtension(Extension.keyUsage, true, new KeyUsage(ca ? KeyUsage.keyCertSign | KeyUsage.cRLSign
				: KeyUsage.digitalSignature | KeyUsage.nonRepudiation | KeyUsage.keyEncipherment));
		return new JcaX509CertificateConverter()
				.getCertificate(builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(issuerKey)));
	}

	public static X509Certificate selfSigned(String subject, KeyPair pair) throws Exception {
		return certificate(subject, pair.getPublic(), subject, pair.getPrivate(), 1, false);
	}

	private TestKeys() {
	}
}
