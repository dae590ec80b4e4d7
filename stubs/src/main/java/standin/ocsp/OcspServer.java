// Stand-in for a CA's OCSP responder (RFC 6960 over HTTP) and its CRL download point.
package standin.ocsp;

import java.io.IOException;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bouncycastle.asn1.ocsp.OCSPObjectIdentifiers;
import org.bouncycastle.asn1.x509.CRLNumber;
import org.bouncycastle.asn1.x509.CRLReason;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.Extensions;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.X509v2CRLBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CRLConverter;
import org.bouncycastle.cert.jcajce.JcaX509ExtensionUtils;
import org.bouncycastle.cert.jcajce.JcaX509v2CRLBuilder;
import org.bouncycastle.cert.ocsp.BasicOCSPResp;
import org.bouncycastle.cert.ocsp.BasicOCSPRespBuilder;
import org.bouncycastle.cert.ocsp.CertificateStatus;
import org.bouncycastle.cert.ocsp.OCSPException;
import org.bouncycastle.cert.ocsp.OCSPReq;
import org.bouncycastle.cert.ocsp.OCSPResp;
import org.bouncycastle.cert.ocsp.OCSPRespBuilder;
import org.bouncycastle.cert.ocsp.Req;
import org.bouncycastle.cert.ocsp.RespID;
import org.bouncycastle.cert.ocsp.RevokedStatus;
import org.bouncycastle.cert.ocsp.UnknownStatus;
import org.bouncycastle.operator.DigestCalculatorProvider;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

import standin.StandinServer;
import standin.TestPki;

/**
 * A local OCSP responder and CRL distribution point for one test CA. OCSP requests arrive as
 * POST (application/ocsp-request) to {@code /ocsp} or as GET with the base64 request appended to
 * {@code /ocsp/}; each certificate of the CA is answered "good" unless its serial number was
 * {@link #revoke(BigInteger) revoked}, certificates of other issuers "unknown". The CA signs the
 * responses itself. {@code /crl} serves the CA's current CRL (DER), listing the revoked serial numbers.
 */
public class OcspServer extends StandinServer {

	public static final String CONTENT_TYPE_REQUEST = "application/ocsp-request";

	public static final String CONTENT_TYPE_RESPONSE = "application/ocsp-response";

	public static final String CONTENT_TYPE_CRL = "application/pkix-crl";

	/**
	 * A responder for the given CA.
	 */
	public static OcspServer start(int port, X509Certificate caCertificate, PrivateKey caKey)
			throws IOException, GeneralSecurityException {
		OcspServer server = new OcspServer(port, caCertificate, caKey);
		server.startServer();
		return server;
	}

	/**
	 * A responder for a test CA made at start ({@link #getCaCertificate()}, {@link #issue(String, PublicKey)}).
	 */
	public static OcspServer start(int port) throws IOException, GeneralSecurityException {
		KeyPair keys = TestPki.generateKeyPair();
		return start(port, TestPki.createCa("Stand-in OCSP CA", keys), keys.getPrivate());
	}

	private final X509Certificate caCertificate;

	private final PrivateKey caKey;

	private final Map<BigInteger, Date> revoked = new ConcurrentHashMap<BigInteger, Date>();

	private long crlNumber = 0;

	protected OcspServer(int port, X509Certificate caCertificate, PrivateKey caKey) throws IOException {
		super(port);
		this.caCertificate = caCertificate;
		this.caKey = caKey;
		handle("/ocsp", exchange -> {
			byte[] request;
			if ("POST".equals(exchange.getRequestMethod())) {
				request = readBody(exchange);
			} else {
				String path = exchange.getRequestURI().getPath();
				String encoded = path.length() > "/ocsp/".length() ? path.substring("/ocsp/".length()) : "";
				try {
					request = Base64.getDecoder().decode(encoded);
				} catch (IllegalArgumentException e) {
					request = new byte[0];
				}
			}
			send(exchange, 200, CONTENT_TYPE_RESPONSE, respond(request));
		});
		handle("/crl", exchange -> {
			try {
				send(exchange, 200, CONTENT_TYPE_CRL, getCrl().getEncoded());
			} catch (GeneralSecurityException e) {
				throw new IOException(e);
			}
		});
	}

	public void revoke(BigInteger serialNumber) {
		revoked.put(serialNumber, new Date());
	}

	public boolean isRevoked(BigInteger serialNumber) {
		return revoked.containsKey(serialNumber);
	}

	/**
	 * A certificate of the CA for the key, pointing at this responder and CRL.
	 */
	public X509Certificate issue(String commonName, PublicKey publicKey) throws GeneralSecurityException {
		return TestPki.issue(caCertificate, caKey, commonName, publicKey, null, getOcspUrl(), getCrlUrl());
	}

	/**
	 * The DER OCSPResponse for the DER OCSPRequest; a request that does not parse gets
	 * "malformedRequest".
	 */
	public byte[] respond(byte[] encodedRequest) throws IOException {
		try {
			OCSPReq request;
			try {
				request = new OCSPReq(encodedRequest);
			} catch (IOException | RuntimeException e) {
				return new OCSPRespBuilder().build(OCSPRespBuilder.MALFORMED_REQUEST, null).getEncoded();
			}
			DigestCalculatorProvider digests = new JcaDigestCalculatorProviderBuilder()
					.setProvider(TestPki.PROVIDER).build();
			X509CertificateHolder ca = TestPki.holder(caCertificate);
			BasicOCSPRespBuilder builder = new BasicOCSPRespBuilder(
					new RespID(ca.getSubject()));
			Date now = new Date();
			Date next = new Date(now.getTime() + 24 * 3600_000L);
			for (Req req : request.getRequestList()) {
				CertificateStatus status;
				if (!req.getCertID().matchesIssuer(ca, digests)) {
					status = new UnknownStatus();
				} else {
					Date revocationTime = revoked.get(req.getCertID().getSerialNumber());
					status = revocationTime == null ? CertificateStatus.GOOD
							: new RevokedStatus(revocationTime, CRLReason.unspecified);
				}
				builder.addResponse(req.getCertID(), status, now, next, null);
			}
			Extension nonce = request.getExtension(OCSPObjectIdentifiers.id_pkix_ocsp_nonce);
			if (nonce != null) {
				builder.setResponseExtensions(new Extensions(nonce));
			}
			BasicOCSPResp basic = builder.build(
					new JcaContentSignerBuilder("SHA256withRSA").setProvider(TestPki.PROVIDER).build(caKey),
					new X509CertificateHolder[] { ca }, now);
			OCSPResp response = new OCSPRespBuilder().build(OCSPRespBuilder.SUCCESSFUL, basic);
			return response.getEncoded();
		} catch (OCSPException | OperatorCreationException | GeneralSecurityException e) {
			throw new IOException(e);
		}
	}

	/**
	 * The CA's current CRL: next update in a day, the revoked serial numbers.
	 */
	public synchronized X509CRL getCrl() throws GeneralSecurityException {
		Date now = new Date();
		X509v2CRLBuilder builder = new JcaX509v2CRLBuilder(caCertificate, now);
		builder.setNextUpdate(new Date(now.getTime() + 24 * 3600_000L));
		for (Map.Entry<BigInteger, Date> entry : revoked.entrySet()) {
			builder.addCRLEntry(entry.getKey(), entry.getValue(), CRLReason.unspecified);
		}
		try {
			// Every download builds and signs a new CRL, with the next CRL number (1, 2, 3, ...)
			// and this update set to now. A real CA's distribution point instead serves the CRL it
			// last issued until it issues the next one.
			builder.addExtension(Extension.cRLNumber, false, new CRLNumber(BigInteger.valueOf(++crlNumber)));
			builder.addExtension(Extension.authorityKeyIdentifier, false,
					new JcaX509ExtensionUtils().createAuthorityKeyIdentifier(caCertificate));
			return new JcaX509CRLConverter().setProvider(TestPki.PROVIDER).getCRL(builder
					.build(new JcaContentSignerBuilder("SHA256withRSA").setProvider(TestPki.PROVIDER).build(caKey)));
		} catch (IOException | OperatorCreationException e) {
			throw new GeneralSecurityException(e);
		}
	}

	public X509Certificate getCaCertificate() {
		return caCertificate;
	}

	public String getOcspUrl() {
		return getBaseUrl() + "/ocsp";
	}

	public String getCrlUrl() {
		return getBaseUrl() + "/crl";
	}
}
