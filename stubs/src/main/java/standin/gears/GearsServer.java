// Stand-in for the Gears cloudsuite service's signer flow (JSON conversation API below <url>/api/v1), signing with a test key.
package standin.gears;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.MessageDigest;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Date;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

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
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.DigestInfo;

import standin.CmsTools;
import standin.StandinServer;
import standin.TestPki;

/**
 * A local Gears service for the signer flow. Calls need HTTP basic authentication with the
 * configured user. {@code meta/version} answers the service version; {@code flow/signer/create}
 * signs each posted document at once and answers a conversation snapshot in the Result stage
 * (a typed {@code ResultSigner} with one detached CMS per document: a DigestInfo document is
 * signed as that digest, any other content is hashed with SHA-256); {@code flow/conversation/acknowledge}
 * ends a conversation (Idle stage), {@code flow/conversation/cancel} cancels it (Cancel stage); an
 * unknown conversation gets the Error stage.
 */
public class GearsServer extends StandinServer {

	public static final String VERSION = "8.5.0";

	public static final String DEFAULT_USERNAME = "standin";

	public static final String DEFAULT_PASSWORD = "standin";

	private static final String SCHEME_PREFIX = "urn:obvara:names:conversation:1.0:schemes:";

	private static final String RESULT_SIGNER_CLASS = "de.obvara.cloudsuite.gears.core.service.signer.api.ResultSigner";

	private static final String CONTENT_TYPE_DIGESTINFO = "application/vnd.obvara.asn1.digestinfo";

	private static final ObjectMapper MAPPER = new ObjectMapper();

	public static GearsServer start(int port) throws IOException, GeneralSecurityException {
		return start(port, DEFAULT_USERNAME, DEFAULT_PASSWORD);
	}

	public static GearsServer start(int port, String username, String password)
			throws IOException, GeneralSecurityException {
		GearsServer server = new GearsServer(port, username, password);
		server.startServer();
		return server;
	}

	private final String authorization;

	private final KeyPair signerKeys;

	private final X509Certificate caCertificate;

	private final X509Certificate signerCertificate;

	/**
	 * The open conversations by handle (value: the current stage scheme).
	 */
	private final Map<String, String> conversations = new ConcurrentHashMap<String, String>();

	protected GearsServer(int port, String username, String password) throws IOException, GeneralSecurityException {
		super(port);
		authorization = "Basic "
				+ Base64.getEncoder().encodeToString((username + ":" + password).getBytes(StandardCharsets.UTF_8));
		KeyPair caKeys = TestPki.generateKeyPair();
		caCertificate = TestPki.createCa("Stand-in Gears CA", caKeys);
		signerKeys = TestPki.generateKeyPair();
		signerCertificate = TestPki.issue(caCertificate, caKeys.getPrivate(), "Stand-in Gears signer",
				signerKeys.getPublic(), null, null, null);
		handle("/cloudsuite-gears/core/api/v1/", this::api);
	}

	/**
	 * The base URL for {@code GearsClient.setUrl}.
	 */
	public String getUrl() {
		return getBaseUrl() + "/cloudsuite-gears/core";
	}

	public X509Certificate getSignerCertificate() {
		return signerCertificate;
	}

	private void api(HttpExchange exchange) throws IOException {
		String resource = exchange.getRequestURI().getPath().substring("/cloudsuite-gears/core/api/v1/".length());
		byte[] body = readBody(exchange);
		if (!authorization.equalsIgnoreCase(String.valueOf(exchange.getRequestHeaders().getFirst("Authorization")))) {
			exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"gears\"");
			send(exchange, 401, "application/json", error("UNAUTHORIZED", "authentication required"));
			return;
		}
		JsonNode request = body.length == 0 ? MAPPER.createObjectNode() : MAPPER.readTree(body);
		ObjectNode response;
		try {
			switch (resource) {
			case "meta/version":
				response = MAPPER.createObjectNode().put("version", VERSION);
				break;
			case "flow/signer/create":
				response = signerCreate(request);
				break;
			case "flow/conversation/acknowledge":
				response = next(request.path("conversation").asText(null), "Idle");
				break;
			case "flow/conversation/cancel":
				response = next(request.path("conversation").asText(null), "Cancel");
				break;
			default:
				send(exchange, 404, "application/json", error("NOT_FOUND", resource));
				return;
			}
		} catch (GeneralSecurityException | IllegalArgumentException e) {
			response = snapshot(UUID.randomUUID().toString(), errorStage("SIGNING_FAILED", e.getMessage()));
		}
		send(exchange, 200, "application/json", MAPPER.writeValueAsBytes(response));
	}

	private ObjectNode signerCreate(JsonNode request) throws GeneralSecurityException, IOException {
		ArrayNode names = MAPPER.createArrayNode();
		ArrayNode signatures = MAPPER.createArrayNode();
		for (JsonNode document : request.path("documents")) {
			String name = document.path("name").asText("document");
			byte[] content = document.path("content").binaryValue();
			if (content == null) {
				throw new IllegalArgumentException("document " + name + " has no content");
			}
			boolean digest = CONTENT_TYPE_DIGESTINFO.equals(document.path("contentType").asText(null))
					|| "adhoc.digest".equals(name);
			names.add(name);
			ObjectNode signature = MAPPER.createObjectNode();
			signature.put("type", "d");
			signature.put("name", name + ".p7s");
			signature.put("contentType", "application/pkcs7-signature");
			signature.put("content", sign(content, digest));
			signatures.add(signature);
		}
		if (names.size() == 0) {
			throw new IllegalArgumentException("no documents");
		}
		ObjectNode value = MAPPER.createObjectNode();
		value.set("documentNames", names);
		value.set("signatures", signatures);
		ObjectNode result = MAPPER.createObjectNode();
		result.put("@class", RESULT_SIGNER_CLASS);
		result.set("value", value);
		ObjectNode stage = stage("Result");
		stage.set("result", result);
		String handle = UUID.randomUUID().toString();
		conversations.put(handle, "Result");
		return snapshot(handle, stage);
	}

	private ObjectNode next(String handle, String scheme) {
		if (handle == null || conversations.remove(handle) == null) {
			return snapshot(handle == null ? "" : handle, errorStage("CONVERSATION_UNKNOWN", String.valueOf(handle)));
		}
		return snapshot(handle, stage(scheme));
	}

	/**
	 * A detached CMS (signed attributes, RSA PKCS#1 v1.5) of the DigestInfo's digest or of the
	 * content.
	 */
	protected byte[] sign(byte[] content, boolean digest) throws GeneralSecurityException, IOException {
		ASN1ObjectIdentifier hashOid = NISTObjectIdentifiers.id_sha256;
		byte[] hash;
		if (digest) {
			DigestInfo digestInfo = DigestInfo.getInstance(content);
			hashOid = digestInfo.getAlgorithmId().getAlgorithm();
			hash = digestInfo.getDigest();
		} else {
			hash = MessageDigest.getInstance("SHA-256").digest(content);
		}
		String algorithm;
		if (NISTObjectIdentifiers.id_sha256.equals(hashOid)) {
			algorithm = "SHA256withRSA";
		} else if (NISTObjectIdentifiers.id_sha384.equals(hashOid)) {
			algorithm = "SHA384withRSA";
		} else if (NISTObjectIdentifiers.id_sha512.equals(hashOid)) {
			algorithm = "SHA512withRSA";
		} else {
			throw new GeneralSecurityException("digest algorithm not supported: " + hashOid);
		}
		ASN1EncodableVector attributes = new ASN1EncodableVector();
		attributes.add(new Attribute(CMSAttributes.contentType, new DERSet(CMSObjectIdentifiers.data)));
		attributes.add(new Attribute(CMSAttributes.signingTime, new DERSet(new Time(new Date()))));
		attributes.add(new Attribute(CMSAttributes.messageDigest, new DERSet(new DEROctetString(hash))));
		DERSet signedAttributes = new DERSet(attributes);
		Signature signature = Signature.getInstance(algorithm);
		signature.initSign(signerKeys.getPrivate());
		signature.update(signedAttributes.getEncoded(ASN1Encoding.DER));
		return CmsTools.signedData(new AlgorithmIdentifier(hashOid, DERNull.INSTANCE), signedAttributes,
				new AlgorithmIdentifier(PKCSObjectIdentifiers.rsaEncryption, DERNull.INSTANCE), signature.sign(),
				signerCertificate, caCertificate);
	}

	private static ObjectNode stage(String scheme) {
		ObjectNode stage = MAPPER.createObjectNode();
		stage.put("scheme", SCHEME_PREFIX + scheme);
		stage.put("id", UUID.randomUUID().toString());
		return stage;
	}

	private static ObjectNode errorStage(String code, String message) {
		ObjectNode stage = stage("Error");
		ObjectNode error = MAPPER.createObjectNode();
		error.put("code", code);
		error.put("message", message);
		stage.set("error", error);
		return stage;
	}

	private static ObjectNode snapshot(String handle, ObjectNode stage) {
		ObjectNode snapshot = MAPPER.createObjectNode();
		snapshot.set("stage", stage);
		snapshot.put("conversation", handle);
		ObjectNode response = MAPPER.createObjectNode();
		response.set("snapshot", snapshot);
		return response;
	}

	private static byte[] error(String code, String message) throws IOException {
		ObjectNode error = MAPPER.createObjectNode();
		error.put("code", code);
		error.put("message", message);
		return MAPPER.writeValueAsBytes(error);
	}
}
