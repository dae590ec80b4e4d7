// Stand-in for the remote PKCS#7 signing service the RemotePkcs7Device talks to (GET: certificates, POST DigestInfo: signature).
package standin.remotepkcs7;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.Signature;
import java.security.cert.X509Certificate;

import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.DigestInfo;

import standin.CmsTools;
import standin.StandinServer;
import standin.TestPki;

/**
 * A local remote signer speaking the protocol of
 * {@code de.obvara.security.device.remotepkcs7.device.RemotePkcs7Device.HttpRemote}: a GET answers
 * a certificates-only PKCS#7 (signer certificate first, then its CA); a POST of an encoded
 * DigestInfo answers a detached PKCS#7 whose only SignerInfo carries the RSA PKCS#1 v1.5 signature
 * of that DigestInfo (no signed attributes), made with a test key. A body that is no DigestInfo is
 * answered with 400.
 */
public class RemotePkcs7Server extends StandinServer {

	public static final String CONTENT_TYPE = "application/pkcs7-mime";

	public static RemotePkcs7Server start(int port) throws IOException, GeneralSecurityException {
		RemotePkcs7Server server = new RemotePkcs7Server(port);
		server.startServer();
		return server;
	}

	private final KeyPair signerKeys;

	private final X509Certificate caCertificate;

	private final X509Certificate signerCertificate;

	protected RemotePkcs7Server(int port) throws IOException, GeneralSecurityException {
		super(port);
		KeyPair caKeys = TestPki.generateKeyPair();
		caCertificate = TestPki.createCa("Stand-in Remote Signer CA", caKeys);
		signerKeys = TestPki.generateKeyPair();
		signerCertificate = TestPki.issue(caCertificate, caKeys.getPrivate(), "Stand-in Remote Signer",
				signerKeys.getPublic(), null, null, null);
		handle("/", exchange -> {
			try {
				if ("GET".equals(exchange.getRequestMethod())) {
					send(exchange, 200, CONTENT_TYPE, CmsTools.certificatesOnly(signerCertificate, caCertificate));
				} else if ("POST".equals(exchange.getRequestMethod())) {
					byte[] request = readBody(exchange);
					DigestInfo digestInfo;
					try {
						digestInfo = DigestInfo.getInstance(request);
					} catch (IllegalArgumentException e) {
						send(exchange, 400, "text/plain", "body is no DigestInfo".getBytes("US-ASCII"));
						return;
					}
					send(exchange, 200, CONTENT_TYPE, sign(digestInfo));
				} else {
					send(exchange, 405, "text/plain", new byte[0]);
				}
			} catch (GeneralSecurityException e) {
				throw new IOException(e);
			}
		});
	}

	/**
	 * The PKCS#7 holding the signature of the DigestInfo.
	 */
	protected byte[] sign(DigestInfo digestInfo) throws GeneralSecurityException, IOException {
		Signature signature = Signature.getInstance("NONEwithRSA");
		signature.initSign(signerKeys.getPrivate());
		signature.update(digestInfo.getEncoded("DER"));
		return CmsTools.signedData(digestInfo.getAlgorithmId(), null,
				new AlgorithmIdentifier(PKCSObjectIdentifiers.rsaEncryption, DERNull.INSTANCE), signature.sign(),
				signerCertificate, caCertificate);
	}

	public X509Certificate getSignerCertificate() {
		return signerCertificate;
	}

	public X509Certificate getCaCertificate() {
		return caCertificate;
	}

	/**
	 * The URL for the device configuration ("url").
	 */
	public String getUrl() {
		return getBaseUrl() + "/pkcs7";
	}
}
