// Stand-in for the Multisign signing server the native client library talks to (reached through the stand-in library of stubs/src/main/c/multisign), signing with a test key.
package standin.multisign;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.HexFormat;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.asn1.cms.CMSObjectIdentifiers;
import org.bouncycastle.asn1.cms.Time;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.oiw.OIWObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.teletrust.TeleTrusTObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;

import standin.CmsTools;
import standin.TestPki;

/**
 * A local Multisign server on 127.0.0.1 speaking the line protocol of the stand-in client library
 * (hex fields): {@code LOGIN user password} checks the configured user and password (status 4,
 * invalid login, else); {@code SIGN signType hashId keyId digest} answers
 * {@code OK signature certificate}, the signature a detached PKCS#7 SignedData over the given
 * digest (signed attributes content type, signing time and message digest) made with a test key.
 * Only PKCS#7 signatures (type 0) of key 0 are made; a digest whose length does not fit its hash id
 * gets status 6, signing before login status 3. {@code BYE} ends the session.
 */
public class MultisignServer {

	public static final String DEFAULT_USER = "standin";

	public static final String DEFAULT_PASSWORD = "standin";

	private static final int SSS_ERROR_NO_SESSION = 3;

	private static final int SSS_ERROR_INVALID_LOGIN = 4;

	private static final int SSS_ERROR_INVALID_INPUT = 6;

	private static final int SSS_ERROR_NOT_IMPLEMENTED = 15;

	private static final int SSS_ERROR_NO_FITTING_CERT = 17;

	/**
	 * The hash ids of the client library (SHA-1, SHA-224, SHA-256, SHA-384, SHA-512, RIPEMD-160).
	 */
	private static final ASN1ObjectIdentifier[] HASHES = { OIWObjectIdentifiers.idSHA1,
			NISTObjectIdentifiers.id_sha224, NISTObjectIdentifiers.id_sha256, NISTObjectIdentifiers.id_sha384,
			NISTObjectIdentifiers.id_sha512, TeleTrusTObjectIdentifiers.ripemd160 };

	private static final String[] HASH_NAMES = { "SHA1", "SHA224", "SHA256", "SHA384", "SHA512", "RIPEMD160" };

	private static final int[] HASH_LENGTHS = { 20, 28, 32, 48, 64, 20 };

	public static MultisignServer start(int port) throws IOException, GeneralSecurityException {
		return start(port, DEFAULT_USER, DEFAULT_PASSWORD);
	}

	public static MultisignServer start(int port, String user, String password)
			throws IOException, GeneralSecurityException {
		MultisignServer server = new MultisignServer(port, user, password);
		Thread thread = new Thread(server::accept, "MultisignServer");
		thread.setDaemon(true);
		thread.start();
		return server;
	}

	private final ServerSocket serverSocket;

	private final String user;

	private final String password;

	private final KeyPair signerKeys;

	private final X509Certificate caCertificate;

	private final X509Certificate signerCertificate;

	protected MultisignServer(int port, String user, String password) throws IOException, GeneralSecurityException {
		this.user = user;
		this.password = password;
		KeyPair caKeys = TestPki.generateKeyPair();
		caCertificate = TestPki.createCa("Stand-in Multisign CA", caKeys);
		signerKeys = TestPki.generateKeyPair();
		signerCertificate = TestPki.issue(caCertificate, caKeys.getPrivate(), "Stand-in Multisign Signer",
				signerKeys.getPublic(), null, null, null);
		serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
	}

	private void accept() {
		while (!serverSocket.isClosed()) {
			try {
				Socket socket = serverSocket.accept();
				Thread thread = new Thread(() -> serve(socket), "MultisignSession");
				thread.setDaemon(true);
				thread.start();
			} catch (IOException e) {
				// closed by stop()
			}
		}
	}

	/**
	 * One client session: requests are answered in turn until BYE or the end of the connection.
	 */
	protected void serve(Socket socket) {
		try (socket;
				BufferedReader in = new BufferedReader(
						new InputStreamReader(socket.getInputStream(), StandardCharsets.US_ASCII));
				OutputStream out = socket.getOutputStream()) {
			boolean loggedIn = false;
			String line;
			while ((line = in.readLine()) != null) {
				String[] fields = line.split(" ");
				String answer;
				if ("LOGIN".equals(fields[0]) && fields.length == 3) {
					loggedIn = user.equals(text(fields[1])) && password.equals(text(fields[2]));
					answer = loggedIn ? "OK" : "ERR " + SSS_ERROR_INVALID_LOGIN;
				} else if ("SIGN".equals(fields[0]) && fields.length == 5) {
					answer = loggedIn ? sign(fields) : "ERR " + SSS_ERROR_NO_SESSION;
				} else if ("BYE".equals(fields[0])) {
					out.write("OK\n".getBytes(StandardCharsets.US_ASCII));
					return;
				} else {
					answer = "ERR " + SSS_ERROR_INVALID_INPUT;
				}
				out.write((answer + "\n").getBytes(StandardCharsets.US_ASCII));
				out.flush();
			}
		} catch (IOException | GeneralSecurityException e) {
			// session ends
		}
	}

	private String sign(String[] fields) throws GeneralSecurityException, IOException {
		int signType;
		int hashId;
		int keyId;
		byte[] digest;
		try {
			signType = Integer.parseInt(fields[1]);
			hashId = Integer.parseInt(fields[2]);
			keyId = Integer.parseInt(fields[3]);
			digest = bytes(fields[4]);
		} catch (IllegalArgumentException e) {
			return "ERR " + SSS_ERROR_INVALID_INPUT;
		}
		if (signType != 0) {
			return "ERR " + SSS_ERROR_NOT_IMPLEMENTED;
		}
		if (keyId != 0) {
			return "ERR " + SSS_ERROR_NO_FITTING_CERT;
		}
		if (hashId < 0 || hashId >= HASHES.length || digest.length != HASH_LENGTHS[hashId]) {
			return "ERR " + SSS_ERROR_INVALID_INPUT;
		}
		return "OK " + HexFormat.of().formatHex(sign(hashId, digest)) + " "
				+ HexFormat.of().formatHex(signerCertificate.getEncoded());
	}

	/**
	 * The detached PKCS#7 signing the digest.
	 */
	protected byte[] sign(int hashId, byte[] digest) throws GeneralSecurityException, IOException {
		ASN1EncodableVector attributes = new ASN1EncodableVector();
		attributes.add(new Attribute(CMSAttributes.contentType, new DERSet(CMSObjectIdentifiers.data)));
		attributes.add(new Attribute(CMSAttributes.signingTime, new DERSet(new Time(new Date()))));
		attributes.add(new Attribute(CMSAttributes.messageDigest, new DERSet(new DEROctetString(digest))));
		DERSet signedAttributes = new DERSet(attributes);
		Signature signature = Signature.getInstance(HASH_NAMES[hashId] + "withRSA", TestPki.PROVIDER);
		signature.initSign(signerKeys.getPrivate());
		signature.update(signedAttributes.getEncoded(ASN1Encoding.DER));
		return CmsTools.signedData(new AlgorithmIdentifier(HASHES[hashId], DERNull.INSTANCE), signedAttributes,
				new AlgorithmIdentifier(PKCSObjectIdentifiers.rsaEncryption, DERNull.INSTANCE), signature.sign(),
				signerCertificate, caCertificate);
	}

	private static byte[] bytes(String hex) {
		return "-".equals(hex) ? new byte[0] : HexFormat.of().parseHex(hex);
	}

	private static String text(String hex) {
		return new String(bytes(hex), StandardCharsets.UTF_8);
	}

	public int getPort() {
		return serverSocket.getLocalPort();
	}

	public X509Certificate getSignerCertificate() {
		return signerCertificate;
	}

	public X509Certificate getCaCertificate() {
		return caCertificate;
	}

	public void stop() {
		try {
			serverSocket.close();
		} catch (IOException e) {
			// already closed
		}
	}
}
