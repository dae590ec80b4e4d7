/*
 * Helpers for the security tests. They install the security providers and environments, make
 * 2048-bit RSA key pairs, and issue X.509 certificates with BouncyCastle. They also build an
 * ISigner proxy over a plain private key. Certificates from certificate or selfSigned can be
 * passed to rawSigner as its path, signer first. The proxy answers a fixed set of methods by name
 * and gives neutral values for all other methods.
 */
package de.obvara.security;

import de.obvara.security.app.signature.ISigner;
import de.obvara.security.app.validation.pkcs7.CMSEnvironment;
import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.common.DefaultX509CertificateFactory;
import de.obvara.security.method.xml.signing.XMLSignatureEnvironment;
import de.obvara.security.provider.BouncyCastleProviderInstaller;
import de.obvara.security.provider.ObvaraProviderInstaller;

import java.lang.reflect.Proxy;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.util.Collections;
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
		// Tests call this before touching certificates or signatures; each call repeats every
		// install.
		new BouncyCastleProviderInstaller().install();
		new ObvaraProviderInstaller().install();
		// The instance is only constructed and then dropped, so any effect comes from its
		// constructor.
		new DefaultX509CertificateFactory();
		new XMLSignatureEnvironment().install();
		new CMSEnvironment().install();
	}

	public static KeyPair rsa() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		// Each call generates a new pair with a 2048-bit modulus, unrelated to any earlier pair.
		generator.initialize(2048);
		return generator.generateKeyPair();
	}

	/** A certificate for <code>subject</code>, issued by <code>issuer</code> (self-signed if equal). */
	public static X509Certificate certificate(String subject, PublicKey key, String issuer, PrivateKey issuerKey,
			long serial, boolean ca) throws Exception {
		// Validity runs from one hour before now (3600_000 ms) to one day after (86400_000 ms). A
		// certificate is therefore already valid when used, even if a clock lags by less than an
		// hour.
		long now = System.currentTimeMillis();
		X509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(new X500Name(issuer),
				BigInteger.valueOf(serial), new Date(now - 3600_000L), new Date(now + 86400_000L),
				new X500Name(subject), key);
		// Basic constraints are marked critical; the ca flag chooses between a CA and an end
		// entity.
		builder.addExtension(Extension.basicConstraints, true, new BasicConstraints(ca));
		// A CA may sign certificates and CRLs; an end entity gets digital signature,
		// non-repudiation and key encipherment.
		builder.addExtension(Extension.keyUsage, true, new KeyUsage(ca ? KeyUsage.keyCertSign | KeyUsage.cRLSign
				: KeyUsage.digitalSignature | KeyUsage.nonRepudiation | KeyUsage.keyEncipherment));
		// The certificate is signed with issuerKey, so a self-signed certificate needs issuerKey
		// to be the private half of key.
		return new JcaX509CertificateConverter()
				.getCertificate(builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(issuerKey)));
	}

	public static X509Certificate selfSigned(String subject, KeyPair pair) throws Exception {
		// Serial 1 and end-entity flags; two self-signed certificates from here therefore share
		// serial 1.
		return certificate(subject, pair.getPublic(), subject, pair.getPrivate(), 1, false);
	}

	/**
	 * A digest signer as the keystore signer is one past its licence check: raw RSA over the
	 * DigestInfo handed in, SHA256, the path given (signer first).
	 */
	public static ISigner rawSigner(PrivateKey key, X509Certificate... path) {
		// The certificates are wrapped once, outside the handler, so every call returns the same
		// wrapped objects.
		IX509PublicKeyCertificate[] certificates = new IX509PublicKeyCertificate[path.length];
		for (int i = 0; i < path.length; i++) {
			certificates[i] = CertificateTools.wrapJDKCert(path[i]);
		}
		// Dispatch is by method name only, so overloads that share a name get the same answer.
		return (ISigner) Proxy.newProxyInstance(TestKeys.class.getClassLoader(), new Class[] { ISigner.class },
				(proxy, method, args) -> {
					switch (method.getName()) {
					case "getCertificatePath":
						// The array is cloned so that a caller who changes it does not alter later
						// answers.
						return certificates.clone();
					case "getCertificate":
						// The signer is the first element; an empty path makes this throw
						// ArrayIndexOutOfBoundsException.
						return certificates[0];
					case "getPreferredHashAlgorithmName":
					case "getHashAlgorithmName":
						return "SHA256";
					case "getEncryptionAlgorithmName":
						return "RSA";
					case "isBasic":
						return Boolean.TRUE;
					case "getSupportedHashAlgorithmNames":
						return Collections.singletonList("SHA256");
					// args[0] is taken as DigestInfo bytes the caller has already built.
					// NONEwithRSA pads and signs them without hashing again.
					case "sign":
						Signature rsa = Signature.getInstance("NONEwithRSA");
						rsa.initSign(key);
						rsa.update((byte[]) args[0]);
						return rsa.sign();
					default:
						Class<?> type = method.getReturnType();
						// Any other method gets false for a boolean return, 0 for an int return,
						// and null otherwise, including for void methods.
						return type == boolean.class ? Boolean.FALSE : type == int.class ? Integer.valueOf(0) : null;
					}
				});
	}

	private TestKeys() {
	}
}
