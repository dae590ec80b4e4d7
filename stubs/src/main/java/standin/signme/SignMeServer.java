// Stand-in for the sign-me remote signing service (API v2: JSON POST to <endpoint>/<operation>, session token header) and its portal pages.
package standin.signme;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;

import de.bdr.signme.api.v2.gen.Certificate;
import de.bdr.signme.api.v2.gen.ErrorInfo;
import de.bdr.signme.api.v2.gen.GetIdentityResponse;
import de.bdr.signme.api.v2.gen.IdentityVerificationProcess;
import de.bdr.signme.api.v2.gen.IdentityVerificationState;
import de.bdr.signme.api.v2.gen.ItemProcessingResult;
import de.bdr.signme.api.v2.gen.Person;
import de.bdr.signme.api.v2.gen.RedirectURLs;
import de.bdr.signme.api.v2.gen.RegisterIdentityResponse;
import de.bdr.signme.api.v2.gen.RegistrationProcess;
import de.bdr.signme.api.v2.gen.SignatureProcess;
import de.bdr.signme.api.v2.gen.SignatureState;
import de.bdr.signme.api.v2.gen.SignerStatus;
import de.bdr.signme.api.v2.gen.Token;
import de.bdr.signme.api.v2.gen.TokenCapability;
import de.bdr.signme.api.v2.gen.VersionAndDate;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.security.spec.MGF1ParameterSpec;
import java.security.spec.PSSParameterSpec;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1Integer;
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
import org.bouncycastle.asn1.pkcs.RSASSAPSSparams;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.DigestInfo;

import standin.CmsTools;
import standin.StandinServer;
import standin.TestPki;

/**
 * A local sign-me service. The API operations the SDK stand-in ({@code de.bdr.signme.api.v2})
 * calls are served under {@code /api/v2/<operation>}; the portal pages the user would visit
 * ({@code /portal/register|verify|sign/<id>}) do their step at once and redirect to the
 * process's OK URL. Each signer gets a test key and a certificate of the service's test CA
 * (certificate id "ca"). Items of "..._DIG_..." signature types are DigestInfos (or bare hashes);
 * the CMS_BASIC format answers a SignerInfo with the RSASSA-PSS signature of the hash alone, the
 * other formats a detached CMS with signed attributes.
 */
public class SignMeServer extends StandinServer {

	public static final String HEADER_SESSION = "X-SignMe-Session";

	public static final String DEFAULT_PARTNER_ROLE = "PARTNER";

	public static final String DEFAULT_PARTNER_USERNAME = "standin";

	public static final String DEFAULT_PARTNER_PASSWORD = "standin";

	private static final String CA_ID = "ca";

	private static final ObjectMapper MAPPER = new ObjectMapper()
			.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

	/**
	 * A service accepting the partner {@value #DEFAULT_PARTNER_USERNAME}/{@value #DEFAULT_PARTNER_PASSWORD}
	 * (any role).
	 */
	public static SignMeServer start(int port) throws IOException, GeneralSecurityException {
		return start(port, DEFAULT_PARTNER_USERNAME, DEFAULT_PARTNER_PASSWORD);
	}

	public static SignMeServer start(int port, String partnerUsername, String partnerPassword)
			throws IOException, GeneralSecurityException {
		SignMeServer server = new SignMeServer(port, partnerUsername, partnerPassword);
		server.startServer();
		return server;
	}

	/**
	 * A signer known to the service.
	 */
	protected static class Signer {
		Person person;
		KeyPair keys;
		X509Certificate certificate;
	}

	/**
	 * One open signature process.
	 */
	protected static class Process {
		String id;
		Signer signer;
		String signatureType;
		RedirectURLs redirectURLs;
		boolean consentGiven;
		final List<Item> items = new ArrayList<Item>();
	}

	protected static class Item {
		String name;
		byte[] content;
		SignatureState state = SignatureState.REQUESTED;
		byte[] result;
	}

	/**
	 * A pending portal step (registration or identity verification).
	 */
	protected static class PortalStep {
		Person person;
		String username;
		RedirectURLs redirectURLs;
	}

	private final String partnerUsername;

	private final String partnerPassword;

	private final KeyPair caKeys;

	private final X509Certificate caCertificate;

	private final Map<String, Boolean> sessions = new ConcurrentHashMap<String, Boolean>();

	private final Map<String, Signer> signers = new ConcurrentHashMap<String, Signer>();

	private final Map<String, Process> processes = new ConcurrentHashMap<String, Process>();

	private final Map<String, PortalStep> registrations = new ConcurrentHashMap<String, PortalStep>();

	private final Map<String, PortalStep> verifications = new ConcurrentHashMap<String, PortalStep>();

	protected SignMeServer(int port, String partnerUsername, String partnerPassword)
			throws IOException, GeneralSecurityException {
		super(port);
		this.partnerUsername = partnerUsername;
		this.partnerPassword = partnerPassword;
		caKeys = TestPki.generateKeyPair();
		caCertificate = TestPki.createCa("Stand-in sign-me CA", caKeys);
		handle("/api/v2/", this::api);
		handle("/portal/", this::portal);
	}

	/**
	 * The endpoint for {@code SignMeApiV2Ext} (the sign-me service address setting).
	 */
	public String getEndpoint() {
		return getBaseUrl() + "/api/v2";
	}

	public X509Certificate getCaCertificate() {
		return caCertificate;
	}

	/**
	 * Registers a verified signer with a fresh key and certificate.
	 */
	public X509Certificate addSigner(String username, String emailAddress) throws GeneralSecurityException {
		Person person = new Person();
		person.setUsername(username);
		person.setEmailAddress(emailAddress);
		person.setIdentityVerificationState(IdentityVerificationState.VERIFIED);
		return createSigner(person).certificate;
	}

	protected Signer createSigner(Person person) throws GeneralSecurityException {
		Signer signer = new Signer();
		signer.person = person;
		signer.keys = TestPki.generateKeyPair();
		signer.certificate = TestPki.issue(caCertificate, caKeys.getPrivate(), person.getUsername(),
				signer.keys.getPublic(), null, null, null);
		person.setPasswd(null);
		signers.put(person.getUsername(), signer);
		return signer;
	}

	/**
	 * The signer by username or e-mail address.
	 */
	protected Signer findSigner(String name) {
		if (name == null) {
			return null;
		}
		Signer signer = signers.get(name);
		if (signer == null) {
			for (Signer candidate : signers.values()) {
				if (name.equalsIgnoreCase(candidate.person.getEmailAddress())) {
					return candidate;
				}
			}
		}
		return signer;
	}

	private static boolean isVerified(Signer signer) {
		return signer != null && signer.person.getIdentityVerificationState() == IdentityVerificationState.VERIFIED;
	}

	/**
	 * A refusal the SDK turns into a SignMeException with this ErrorInfo.
	 */
	protected static class Fault extends Exception {
		private static final long serialVersionUID = 1L;
		final int status;
		final String errorId;

		Fault(int status, String errorId, String message) {
			super(message);
			this.status = status;
			this.errorId = errorId;
		}
	}

	private void api(HttpExchange exchange) throws IOException {
		String operation = exchange.getRequestURI().getPath().substring("/api/v2/".length());
		Object result;
		try {
			if (!"POST".equals(exchange.getRequestMethod())) {
				throw new Fault(405, "METHOD_NOT_ALLOWED", "POST expected");
			}
			byte[] body = readBody(exchange);
			JsonNode args = body.length == 0 ? MAPPER.createObjectNode() : MAPPER.readTree(body);
			if ("openAppProviderSession".equals(operation)) {
				result = openSession(args);
			} else {
				String token = exchange.getRequestHeaders().getFirst(HEADER_SESSION);
				if (token == null || !sessions.containsKey(token)) {
					throw new Fault(401, "SESSION_INVALID", "no valid session");
				}
				result = call(operation, token, args);
			}
		} catch (Fault fault) {
			ErrorInfo info = new ErrorInfo();
			info.setErrorId(fault.errorId);
			info.setErrorMessage(fault.getMessage());
			send(exchange, fault.status, "application/json", MAPPER.writeValueAsBytes(info));
			return;
		} catch (GeneralSecurityException e) {
			throw new IOException(e);
		}
		send(exchange, 200, "application/json", result == null ? new byte[0] : MAPPER.writeValueAsBytes(result));
	}

	private Object openSession(JsonNode args) throws Fault {
		if (!partnerUsername.equals(text(args, "username")) || !partnerPassword.equals(text(args, "password"))) {
			throw new Fault(401, "AUTHENTICATION_FAILED", "wrong partner credentials");
		}
		String token = UUID.randomUUID().toString();
		sessions.put(token, Boolean.TRUE);
		ObjectNode result = MAPPER.createObjectNode();
		result.put("sessionToken", token);
		return result;
	}

	protected Object call(String operation, String token, JsonNode args)
			throws Fault, IOException, GeneralSecurityException {
		switch (operation) {
		case "closeSession":
			sessions.remove(token);
			return null;
		case "getVersion": {
			VersionAndDate version = new VersionAndDate();
			version.setVersion("2-standin");
			version.setDate(new java.text.SimpleDateFormat("yyyy-MM-dd").format(new Date()));
			return version;
		}
		case "getIdentity": {
			Signer signer = requireSigner(text(args.path("identitySelector"), "username"));
			GetIdentityResponse response = new GetIdentityResponse();
			response.setPerson(signer.person);
			return response;
		}
		case "registerIdentity": {
			Person person = MAPPER.treeToValue(args.path("person"), Person.class);
			register(person);
			RegisterIdentityResponse response = new RegisterIdentityResponse();
			response.setUsername(person.getUsername());
			return response;
		}
		case "getSignerStatus": {
			Signer signer = findSigner(text(args, "username"));
			if (signer == null) {
				// the SDK's callers may pass the user in the first argument
				signer = findSigner(text(args, "signatureType"));
			}
			SignerStatus status = new SignerStatus();
			status.setSignerExisting(signer != null);
			status.setSigningPossible(isVerified(signer));
			status.setSignerNeedsIdentificationAndTokenCreation(signer != null && !isVerified(signer));
			return status;
		}
		case "getTokensForIdentity": {
			Signer signer = requireSigner(text(args.path("identitySelector"), "username"));
			List<Token> tokens = new ArrayList<Token>();
			if (isVerified(signer)) {
				TokenCapability capability = TokenCapability.SIGNATURE_QUALIFIED;
				JsonNode wanted = args.path("capabilities");
				if (wanted.isArray() && wanted.size() > 0) {
					capability = TokenCapability.valueOf(wanted.get(0).asText());
				}
				Token tokenItem = new Token();
				tokenItem.setTokenId("token-" + signer.person.getUsername());
				tokenItem.setCapability(capability);
				tokens.add(tokenItem);
			}
			return tokens;
		}
		case "getCertificate":
			return certificates(text(args, "certificateId"), args.path("withChain").asBoolean(false));
		case "createRegistrationProcess": {
			PortalStep step = new PortalStep();
			step.person = MAPPER.treeToValue(args.path("person"), Person.class);
			step.redirectURLs = MAPPER.treeToValue(args.path("redirectURLs"), RedirectURLs.class);
			String id = UUID.randomUUID().toString();
			registrations.put(id, step);
			RegistrationProcess process = new RegistrationProcess();
			process.setRegistrationProcessURL(getBaseUrl() + "/portal/register/" + id);
			return process;
		}
		case "createIdentityVerificationProcess": {
			PortalStep step = new PortalStep();
			step.username = requireSigner(text(args, "username")).person.getUsername();
			step.redirectURLs = MAPPER.treeToValue(args.path("redirectURLs"), RedirectURLs.class);
			String id = UUID.randomUUID().toString();
			verifications.put(id, step);
			IdentityVerificationProcess process = new IdentityVerificationProcess();
			process.setIdentityVerificationProcessURL(getBaseUrl() + "/portal/verify/" + id);
			return process;
		}
		case "createSignatureProcess": {
			Signer signer = findSigner(text(args, "signerEmailAddress"));
			if (!isVerified(signer)) {
				throw new Fault(400, "SIGNER_NOT_READY", "signer unknown or not verified");
			}
			Process process = new Process();
			process.id = UUID.randomUUID().toString();
			process.signer = signer;
			process.signatureType = text(args, "signatureType");
			process.redirectURLs = MAPPER.treeToValue(args.path("redirectURLs"), RedirectURLs.class);
			process.consentGiven = !args.path("userConsent").asBoolean(false);
			processes.put(process.id, process);
			addItems(process, args.path("items"));
			return describe(process, false);
		}
		case "updateSignatureProcess":
			addItems(requireProcess(text(args, "signatureProcessId")), args.path("items"));
			return null;
		case "getSignatureProcess":
			return describe(requireProcess(text(args, "signatureProcessId")), args.path("withContent").asBoolean(false));
		case "cancelSignatureProcess": {
			Process process = requireProcess(text(args, "signatureProcessId"));
			synchronized (process) {
				for (Item item : process.items) {
					if (item.state == SignatureState.REQUESTED) {
						item.state = SignatureState.CANCELLED;
					}
				}
			}
			return null;
		}
		default:
			throw new Fault(404, "UNKNOWN_OPERATION", operation);
		}
	}

	private void register(Person person) throws Fault, GeneralSecurityException {
		if (person == null || person.getUsername() == null || person.getUsername().isEmpty()) {
			throw new Fault(400, "INVALID_PERSON", "username missing");
		}
		synchronized (signers) {
			if (signers.containsKey(person.getUsername())) {
				throw new Fault(409, "IDENTITY_EXISTS", person.getUsername());
			}
			person.setIdentityVerificationState(IdentityVerificationState.UNVERIFIED);
			createSigner(person);
		}
	}

	private Signer requireSigner(String username) throws Fault {
		Signer signer = findSigner(username);
		if (signer == null) {
			throw new Fault(404, "IDENTITY_NOT_FOUND", String.valueOf(username));
		}
		return signer;
	}

	private Process requireProcess(String id) throws Fault {
		Process process = id == null ? null : processes.get(id);
		if (process == null) {
			throw new Fault(404, "SIGNATURE_PROCESS_NOT_FOUND", String.valueOf(id));
		}
		return process;
	}

	private List<Certificate> certificates(String id, boolean withChain) throws Fault, GeneralSecurityException {
		List<Certificate> result = new ArrayList<Certificate>();
		if (CA_ID.equals(id)) {
			result.add(certificate(caCertificate, null));
			return result;
		}
		Signer signer = id != null && id.startsWith("cert-") ? findSigner(id.substring("cert-".length())) : null;
		if (signer == null) {
			throw new Fault(404, "CERTIFICATE_NOT_FOUND", String.valueOf(id));
		}
		result.add(certificate(signer.certificate, CA_ID));
		if (withChain) {
			result.add(certificate(caCertificate, null));
		}
		return result;
	}

	private static Certificate certificate(X509Certificate x509, String issuerId) throws GeneralSecurityException {
		Certificate certificate = new Certificate();
		certificate.setCertificate(x509.getEncoded());
		certificate.setIssuerCertificateId(issuerId);
		return certificate;
	}

	private void addItems(Process process, JsonNode items) throws IOException, GeneralSecurityException, Fault {
		if (!items.isArray()) {
			return;
		}
		synchronized (process) {
			for (JsonNode node : items) {
				Item item = new Item();
				item.name = text(node, "name");
				item.content = node.path("content").isNull() ? new byte[0] : node.path("content").binaryValue();
				process.items.add(item);
			}
			if (process.consentGiven) {
				signRequested(process);
			}
		}
	}

	private SignatureProcess describe(Process process, boolean withContent) throws GeneralSecurityException {
		SignatureProcess result = new SignatureProcess();
		result.setSignatureProcessId(process.id);
		result.setSignatureProcessURL(getBaseUrl() + "/portal/sign/" + process.id);
		result.setCertificateV2(certificate(process.signer.certificate, CA_ID));
		List<ItemProcessingResult> items = new ArrayList<ItemProcessingResult>();
		synchronized (process) {
			for (Item item : process.items) {
				ItemProcessingResult itemResult = new ItemProcessingResult();
				itemResult.setSignatureState(item.state);
				if (withContent) {
					itemResult.setContentOrSignedContent(item.state == SignatureState.OK ? item.result : item.content);
				}
				items.add(itemResult);
			}
		}
		result.setItemsAndTheirProcessingResults(items);
		return result;
	}

	private void signRequested(Process process) {
		for (Item item : process.items) {
			if (item.state != SignatureState.REQUESTED) {
				continue;
			}
			try {
				item.result = sign(process.signer, process.signatureType, item.content);
				item.state = SignatureState.OK;
			} catch (GeneralSecurityException | IOException | RuntimeException e) {
				item.state = SignatureState.NOK_ERROR;
			}
		}
	}

	/**
	 * The signed result for one item: a CMS with the signer's RSASSA-PSS signature.
	 */
	protected byte[] sign(Signer signer, String signatureType, byte[] content)
			throws GeneralSecurityException, IOException {
		String type = signatureType == null ? "" : signatureType;
		AlgorithmIdentifier digestAlgorithm;
		byte[] hash;
		DigestInfo digestInfo = null;
		if (type.contains("_DIG_")) {
			try {
				digestInfo = DigestInfo.getInstance(content);
			} catch (IllegalArgumentException e) {
				// a bare hash
			}
		}
		if (digestInfo != null) {
			digestAlgorithm = digestInfo.getAlgorithmId();
			hash = digestInfo.getDigest();
		} else if (type.contains("_DIG_")) {
			digestAlgorithm = new AlgorithmIdentifier(hashOidForLength(content.length));
			hash = content;
		} else {
			digestAlgorithm = new AlgorithmIdentifier(NISTObjectIdentifiers.id_sha256);
			hash = MessageDigest.getInstance("SHA-256").digest(content);
		}
		String hashName = hashName(digestAlgorithm.getAlgorithm());
		int hashLength = MessageDigest.getInstance(hashName).getDigestLength();
		if (hash.length != hashLength) {
			throw new GeneralSecurityException("hash length does not match " + hashName);
		}
		AlgorithmIdentifier hashId = new AlgorithmIdentifier(digestAlgorithm.getAlgorithm(), DERNull.INSTANCE);
		AlgorithmIdentifier pss = new AlgorithmIdentifier(PKCSObjectIdentifiers.id_RSASSA_PSS,
				new RSASSAPSSparams(hashId, new AlgorithmIdentifier(PKCSObjectIdentifiers.id_mgf1, hashId),
						new ASN1Integer(hashLength), new ASN1Integer(1)));
		PSSParameterSpec spec = new PSSParameterSpec(hashName, "MGF1", new MGF1ParameterSpec(hashName), hashLength,
				1);
		PrivateKey key = signer.keys.getPrivate();
		if (type.endsWith("CMS_BASIC_1")) {
			Signature signature = Signature.getInstance("RAWRSASSA-PSS", TestPki.PROVIDER);
			signature.setParameter(spec);
			signature.initSign(key);
			signature.update(hash);
			return CmsTools.signedData(digestAlgorithm, null, pss, signature.sign(), signer.certificate,
					caCertificate);
		}
		ASN1EncodableVector attributes = new ASN1EncodableVector();
		attributes.add(new Attribute(CMSAttributes.contentType, new DERSet(CMSObjectIdentifiers.data)));
		attributes.add(new Attribute(CMSAttributes.signingTime, new DERSet(new Time(new Date()))));
		attributes.add(new Attribute(CMSAttributes.messageDigest, new DERSet(new DEROctetString(hash))));
		DERSet signedAttributes = new DERSet(attributes);
		Signature signature = Signature.getInstance("RSASSA-PSS", TestPki.PROVIDER);
		signature.setParameter(spec);
		signature.initSign(key);
		signature.update(signedAttributes.getEncoded(ASN1Encoding.DER));
		return CmsTools.signedData(digestAlgorithm, signedAttributes, pss, signature.sign(), signer.certificate,
				caCertificate);
	}

	private static ASN1ObjectIdentifier hashOidForLength(int length) throws GeneralSecurityException {
		switch (length) {
		case 32:
			return NISTObjectIdentifiers.id_sha256;
		case 48:
			return NISTObjectIdentifiers.id_sha384;
		case 64:
			return NISTObjectIdentifiers.id_sha512;
		default:
			throw new GeneralSecurityException("no hash of length " + length);
		}
	}

	private static String hashName(ASN1ObjectIdentifier oid) throws GeneralSecurityException {
		if (NISTObjectIdentifiers.id_sha256.equals(oid)) {
			return "SHA-256";
		}
		if (NISTObjectIdentifiers.id_sha384.equals(oid)) {
			return "SHA-384";
		}
		if (NISTObjectIdentifiers.id_sha512.equals(oid)) {
			return "SHA-512";
		}
		throw new GeneralSecurityException("hash algorithm not supported: " + oid);
	}

	private void portal(HttpExchange exchange) throws IOException {
		String[] parts = exchange.getRequestURI().getPath().split("/");
		// "", "portal", step, id
		String step = parts.length > 2 ? parts[2] : "";
		String id = parts.length > 3 ? parts[3] : "";
		boolean cancel = String.valueOf(exchange.getRequestURI().getQuery()).contains("cancel");
		RedirectURLs redirect = null;
		boolean ok = false;
		try {
			if ("register".equals(step) && registrations.containsKey(id)) {
				PortalStep pending = registrations.remove(id);
				redirect = pending.redirectURLs;
				if (!cancel) {
					register(pending.person);
					ok = true;
				}
			} else if ("verify".equals(step) && verifications.containsKey(id)) {
				PortalStep pending = verifications.remove(id);
				redirect = pending.redirectURLs;
				if (!cancel) {
					findSigner(pending.username).person
							.setIdentityVerificationState(IdentityVerificationState.VERIFIED);
					ok = true;
				}
			} else if ("sign".equals(step) && processes.containsKey(id)) {
				Process process = processes.get(id);
				redirect = process.redirectURLs;
				synchronized (process) {
					if (cancel) {
						for (Item item : process.items) {
							if (item.state == SignatureState.REQUESTED) {
								item.state = SignatureState.CANCELLED;
							}
						}
					} else {
						process.consentGiven = true;
						signRequested(process);
						ok = true;
					}
				}
			} else {
				send(exchange, 404, "text/plain", "no such process".getBytes(StandardCharsets.US_ASCII));
				return;
			}
		} catch (Fault | GeneralSecurityException e) {
			ok = false;
		}
		String location = redirect == null ? null
				: ok ? redirect.getRedirectURLOnOk() : cancel ? redirect.getRedirectURLOnCancel()
						: redirect.getRedirectURLOnFail();
		if (location != null) {
			redirect(exchange, location);
		} else {
			send(exchange, 200, "text/plain; charset=utf-8",
					(ok ? "done" : cancel ? "cancelled" : "failed").getBytes(StandardCharsets.UTF_8));
		}
	}

	private static String text(JsonNode node, String field) {
		JsonNode value = node.path(field);
		return value.isMissingNode() || value.isNull() ? null : value.asText();
	}
}
