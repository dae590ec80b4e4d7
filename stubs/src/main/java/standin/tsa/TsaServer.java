// Stand-in for an RFC 3161 time stamp authority reached over HTTP (application/timestamp-query -> application/timestamp-reply).
package standin.tsa;

import java.io.IOException;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.atomic.AtomicLong;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.tsp.TSPAlgorithms;
import org.bouncycastle.tsp.TSPException;
import org.bouncycastle.tsp.TimeStampRequest;
import org.bouncycastle.tsp.TimeStampResponse;
import org.bouncycastle.tsp.TimeStampResponseGenerator;
import org.bouncycastle.tsp.TimeStampTokenGenerator;

import standin.StandinServer;
import standin.TestPki;

/**
 * A local TSA: any POST of a DER TimeStampReq is answered with a TimeStampResp signed by a test
 * TSA certificate (issued at start by a test CA, extended key usage timeStamping). Unknown hash
 * algorithms and malformed requests get a rejection response, as a real TSA answers.
 */
public class TsaServer extends StandinServer {

	public static final String CONTENT_TYPE_QUERY = "application/timestamp-query";

	public static final String CONTENT_TYPE_REPLY = "application/timestamp-reply";

	/**
	 * The TSA policy the tokens carry.
	 */
	public static final ASN1ObjectIdentifier POLICY = new ASN1ObjectIdentifier("1.3.6.1.4.1.99999.3161.1");

	public static TsaServer start(int port) throws IOException, GeneralSecurityException {
		TsaServer server = new TsaServer(port);
		server.startServer();
		return server;
	}

	private final X509Certificate caCertificate;

	private final X509Certificate tsaCertificate;

	private final TimeStampResponseGenerator generator;

	private final AtomicLong serial = new AtomicLong(1);

	protected TsaServer(int port) throws IOException, GeneralSecurityException {
		super(port);
		KeyPair caKeys = TestPki.generateKeyPair();
		caCertificate = TestPki.createCa("Stand-in TSA CA", caKeys);
		KeyPair tsaKeys = TestPki.generateKeyPair();
		tsaCertificate = TestPki.issue(caCertificate, caKeys.getPrivate(), "Stand-in TSA", tsaKeys.getPublic(),
				KeyPurposeId.id_kp_timeStamping, null, null);
		try {
			TimeStampTokenGenerator tokenGenerator = new TimeStampTokenGenerator(
					new JcaSimpleSignerInfoGeneratorBuilder().setProvider(TestPki.PROVIDER)
							.build("SHA256withRSA", tsaKeys.getPrivate(), tsaCertificate),
					new JcaDigestCalculatorProviderBuilder().setProvider(TestPki.PROVIDER).build()
							.get(new org.bouncycastle.asn1.x509.AlgorithmIdentifier(
									org.bouncycastle.asn1.nist.NISTObjectIdentifiers.id_sha256)),
					POLICY);
			tokenGenerator.addCertificates(new JcaCertStore(Arrays.asList(tsaCertificate, caCertificate)));
			generator = new TimeStampResponseGenerator(tokenGenerator, TSPAlgorithms.ALLOWED);
		} catch (OperatorCreationException | TSPException e) {
			throw new GeneralSecurityException(e);
		}
		handle("/", exchange -> {
			if (!"POST".equals(exchange.getRequestMethod())) {
				send(exchange, 405, "text/plain", "POST a timestamp query".getBytes("US-ASCII"));
				return;
			}
			send(exchange, 200, CONTENT_TYPE_REPLY, respond(readBody(exchange)));
		});
	}

	/**
	 * The DER TimeStampResp for the DER TimeStampReq.
	 */
	public byte[] respond(byte[] query) throws IOException {
		BigInteger serialNumber = BigInteger.valueOf(serial.getAndIncrement());
		try {
			TimeStampResponse response;
			try {
				TimeStampRequest request = new TimeStampRequest(query);
				response = generator.generate(request, serialNumber, new Date());
			} catch (IOException | IllegalArgumentException | ClassCastException e) {
				response = generator.generateRejectedResponse(new TSPException("bad request: " + e.getMessage()));
			}
			return response.getEncoded();
		} catch (TSPException e) {
			throw new IOException(e);
		}
	}

	public X509Certificate getCaCertificate() {
		return caCertificate;
	}

	public X509Certificate getTsaCertificate() {
		return tsaCertificate;
	}

	/**
	 * The URL to post the queries to.
	 */
	public String getUrl() {
		return getBaseUrl() + "/tsa";
	}
}
