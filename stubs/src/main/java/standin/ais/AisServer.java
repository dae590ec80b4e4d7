// Stand-in for the AIS remote signing service (OASIS DSS 1.0 SignRequest/SignResponse over SOAP 1.1), signing document hashes with test keys.
package standin.ais;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.MessageDigest;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.asn1.cms.CMSObjectIdentifiers;
import org.bouncycastle.asn1.cms.Time;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.oiw.OIWObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.SignerInformationStore;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.tsp.TimeStampRequestGenerator;
import org.bouncycastle.tsp.TimeStampTokenGenerator;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import standin.CmsTools;
import standin.StandinServer;
import standin.TestPki;

/**
 * A local AIS service answering every request synchronously. A SignRequest (wrapped in the
 * operation element, as CXF sends it, or bare) with one DocumentHash is answered with a
 * SignResponse: for the signature type urn:ietf:rfc:3161 (or the timestamping profile) an RFC 3161
 * token in SignatureObject/Timestamp (with the nonce of optional input Nonce, if given), otherwise a
 * detached CMS (signed attributes, RSA PKCS#1 v1.5) in SignatureObject/Base64Signature, which
 * carries an RFC 3161 token of the TSA key over its signature value as signature timestamp when
 * optional input AddTimestamp asks for it; the static key belongs to the claimed identity's
 * customer, the on-demand profile gets a fresh key and a certificate per request, issued for the
 * DistinguishedName of optional input CertificateRequest. Its step-up authorisation and
 * AddRevocationInformation are read and left, as every request is answered at once. A request
 * without claimed identity or hash gets a RequesterError result. Pending requests are answered with a
 * RequesterError too, as nothing is ever left pending.
 */
public class AisServer extends StandinServer {

	public static final String NS_SOAP = "http://schemas.xmlsoap.org/soap/envelope/";

	public static final String NS_DSS = "urn:oasis:names:tc:dss:1.0:core:schema";

	public static final String NS_DSIG = "http://www.w3.org/2000/09/xmldsig#";

	public static final String NS_SERVICE = "http://service.ais.dorvovex.com/";

	public static final String RESULT_SUCCESS = "urn:oasis:names:tc:dss:1.0:resultmajor:Success";

	public static final String RESULT_REQUESTER_ERROR = "urn:oasis:names:tc:dss:1.0:resultmajor:RequesterError";

	public static final String SIGNATURE_TYPE_CMS = "urn:ietf:rfc:3369";

	public static final String SIGNATURE_TYPE_TIMESTAMP = "urn:ietf:rfc:3161";

	public static final String PROFILE_TIMESTAMPING = "urn:oasis:names:tc:dss:1.0:profiles:timestamping";

	public static final String PROFILE_ONDEMAND = "http://ais.dorvovex.ch/1.0/profiles/ondemandcertificate";

	public static AisServer start(int port) throws IOException, GeneralSecurityException {
		AisServer server = new AisServer(port);
		server.startServer();
		return server;
	}

	private final KeyPair caKeys;

	private final X509Certificate caCertificate;

	private final KeyPair staticKeys;

	private final X509Certificate staticCertificate;

	private final TimeStampTokenGenerator tokenGenerator;

	private final AtomicLong serial = new AtomicLong(1);

	protected AisServer(int port) throws IOException, GeneralSecurityException {
		super(port);
		caKeys = TestPki.generateKeyPair();
		caCertificate = TestPki.createCa("Stand-in AIS CA", caKeys);
		staticKeys = TestPki.generateKeyPair();
		staticCertificate = TestPki.issue(caCertificate, caKeys.getPrivate(), "Stand-in AIS static signer",
				staticKeys.getPublic(), null, null, null);
		KeyPair tsaKeys = TestPki.generateKeyPair();
		X509Certificate tsaCertificate = TestPki.issue(caCertificate, caKeys.getPrivate(), "Stand-in AIS TSA",
				tsaKeys.getPublic(), KeyPurposeId.id_kp_timeStamping, null, null);
		try {
			tokenGenerator = new TimeStampTokenGenerator(
					new JcaSimpleSignerInfoGeneratorBuilder().setProvider(TestPki.PROVIDER)
							.build("SHA256withRSA", tsaKeys.getPrivate(), tsaCertificate),
					new JcaDigestCalculatorProviderBuilder().setProvider(TestPki.PROVIDER).build()
							.get(new AlgorithmIdentifier(NISTObjectIdentifiers.id_sha256)),
					new ASN1ObjectIdentifier("1.3.6.1.4.1.99999.3161.2"));
			tokenGenerator.addCertificates(new JcaCertStore(Arrays.asList(tsaCertificate, caCertificate)));
		} catch (Exception e) {
			throw new GeneralSecurityException(e);
		}
		handle("/", this::soap);
	}

	public X509Certificate getCaCertificate() {
		return caCertificate;
	}

	public X509Certificate getStaticCertificate() {
		return staticCertificate;
	}

	/**
	 * The address for the AIS "serviceAddress" setting.
	 */
	public String getUrl() {
		return getBaseUrl() + "/DSS-Server/ws";
	}

	private void soap(HttpExchange exchange) throws IOException {
		if (!"POST".equals(exchange.getRequestMethod())) {
			send(exchange, 405, "text/plain", new byte[0]);
			return;
		}
		try {
			Document request = parse(readBody(exchange));
			Element body = child(request.getDocumentElement(), NS_SOAP, "Body");
			Element operation = body == null ? null : firstElement(body);
			if (operation == null) {
				throw new IOException("no SOAP body");
			}
			Document response = newDocument();
			Element envelope = response.createElementNS(NS_SOAP, "soap:Envelope");
			response.appendChild(envelope);
			Element responseBody = response.createElementNS(NS_SOAP, "soap:Body");
			envelope.appendChild(responseBody);
			Element signRequest = NS_DSS.equals(operation.getNamespaceURI())
					&& "SignRequest".equals(operation.getLocalName()) ? operation
							: descendant(operation, NS_DSS, "SignRequest");
			Element signResponse;
			if (signRequest != null) {
				signResponse = sign(response, signRequest);
			} else {
				Element pendingRequest = descendant(operation, null, "PendingRequest");
				signResponse = result(response, pendingRequest == null ? null : pendingRequest.getAttribute("RequestID"),
						pendingRequest == null ? null : pendingRequest.getAttribute("Profile"), RESULT_REQUESTER_ERROR,
						"urn:oasis:names:tc:dss:1.0:resultminor:GeneralError", "no such pending request");
			}
			if (operation == signRequest) {
				responseBody.appendChild(signResponse);
			} else {
				String ns = operation.getNamespaceURI() == null ? NS_SERVICE : operation.getNamespaceURI();
				Element wrapper = response.createElementNS(ns, "ns2:" + operation.getLocalName() + "Response");
				wrapper.appendChild(signResponse);
				responseBody.appendChild(wrapper);
			}
			send(exchange, 200, "text/xml; charset=utf-8", serialize(response));
		} catch (Exception e) {
			String fault = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><soap:Envelope xmlns:soap=\"" + NS_SOAP
					+ "\"><soap:Body><soap:Fault><faultcode>soap:Client</faultcode><faultstring>"
					+ String.valueOf(e.getMessage()).replace("&", "&amp;").replace("<", "&lt;")
					+ "</faultstring></soap:Fault></soap:Body></soap:Envelope>";
			send(exchange, 500, "text/xml; charset=utf-8", fault.getBytes("UTF-8"));
		}
	}

	/**
	 * The SignResponse element for the SignRequest element.
	 */
	protected Element sign(Document document, Element request) throws GeneralSecurityException, IOException {
		String requestId = request.getAttribute("RequestID");
		String profile = request.getAttribute("Profile");
		Element optionalInputs = child(request, NS_DSS, "OptionalInputs");
		List<String> profiles = new ArrayList<String>();
		String signatureType = null;
		String claimedIdentity = null;
		BigInteger nonce = null;
		boolean addTimestamp = false;
		String distinguishedName = null;
		if (optionalInputs != null) {
			for (Element element : children(optionalInputs)) {
				String name = element.getLocalName();
				if ("AdditionalProfile".equals(name)) {
					profiles.add(element.getTextContent().trim());
				} else if ("SignatureType".equals(name)) {
					signatureType = element.getTextContent().trim();
				} else if ("Nonce".equals(name)) {
					nonce = new BigInteger(element.getTextContent().trim());
				} else if ("AddTimestamp".equals(name)) {
					addTimestamp = true;
				} else if ("CertificateRequest".equals(name)) {
					Element dn = child(element, null, "DistinguishedName");
					distinguishedName = dn == null ? null : dn.getTextContent().trim();
				} else if ("ClaimedIdentity".equals(name)) {
					Element nameElement = descendant(element, null, "Name");
					claimedIdentity = nameElement == null ? null : nameElement.getTextContent().trim();
				}
			}
		}
		if (claimedIdentity == null || claimedIdentity.isEmpty()) {
			return result(document, requestId, profile, RESULT_REQUESTER_ERROR,
					"urn:oasis:names:tc:dss:1.0:resultminor:AuthenticationError", "no claimed identity");
		}
		Element inputDocuments = child(request, NS_DSS, "InputDocuments");
		List<Element> hashes = new ArrayList<Element>();
		if (inputDocuments != null) {
			for (Element element : children(inputDocuments)) {
				if ("DocumentHash".equals(element.getLocalName())) {
					hashes.add(element);
				}
			}
		}
		if (hashes.size() != 1) {
			return result(document, requestId, profile, RESULT_REQUESTER_ERROR,
					"urn:oasis:names:tc:dss:1.0:resultminor:NotSupported", "exactly one DocumentHash expected");
		}
		Element digestMethod = child(hashes.get(0), NS_DSIG, "DigestMethod");
		Element digestValue = child(hashes.get(0), NS_DSIG, "DigestValue");
		ASN1ObjectIdentifier hashOid = digestMethod == null ? null : hashOid(digestMethod.getAttribute("Algorithm"));
		if (hashOid == null || digestValue == null) {
			return result(document, requestId, profile, RESULT_REQUESTER_ERROR,
					"urn:oasis:names:tc:dss:1.0:resultminor:NotSupported", "digest method not supported");
		}
		byte[] hash = Base64.getMimeDecoder().decode(digestValue.getTextContent().trim());
		Element response = result(document, requestId, profile, RESULT_SUCCESS, null, null);
		Element signatureObject = document.createElementNS(NS_DSS, "SignatureObject");
		response.appendChild(signatureObject);
		if (SIGNATURE_TYPE_TIMESTAMP.equals(signatureType) || profiles.contains(PROFILE_TIMESTAMPING)) {
			Element timestamp = document.createElementNS(NS_DSS, "Timestamp");
			Element token = document.createElementNS(NS_DSS, "RFC3161TimeStampToken");
			token.setTextContent(Base64.getEncoder().encodeToString(timestamp(hashOid, hash, nonce)));
			timestamp.appendChild(token);
			signatureObject.appendChild(timestamp);
		} else {
			KeyPair keys = staticKeys;
			X509Certificate certificate = staticCertificate;
			if (profiles.contains(PROFILE_ONDEMAND)) {
				keys = TestPki.generateKeyPair();
				certificate = distinguishedName == null || distinguishedName.isEmpty()
						? TestPki.issue(caCertificate, caKeys.getPrivate(), "Stand-in AIS on demand signer",
								keys.getPublic(), null, null, null)
						: TestPki.issue(caCertificate, caKeys.getPrivate(),
								new X500Name(BCStyle.INSTANCE, distinguishedName), keys.getPublic(), null, null, null);
			}
			byte[] cms = cms(keys, certificate, hashOid, hash);
			if (addTimestamp) {
				cms = addSignatureTimestamp(cms);
			}
			Element signature = document.createElementNS(NS_DSS, "Base64Signature");
			signature.setAttribute("Type", SIGNATURE_TYPE_CMS);
			signature.setTextContent(Base64.getEncoder().encodeToString(cms));
			signatureObject.appendChild(signature);
		}
		return response;
	}

	private byte[] timestamp(ASN1ObjectIdentifier hashOid, byte[] hash, BigInteger nonce) throws GeneralSecurityException {
		try {
			TimeStampRequestGenerator generator = new TimeStampRequestGenerator();
			generator.setCertReq(true);
			return tokenGenerator.generate(generator.generate(hashOid, hash, nonce),
					BigInteger.valueOf(serial.getAndIncrement()), new Date()).getEncoded();
		} catch (Exception e) {
			throw new GeneralSecurityException(e);
		}
	}

	/**
	 * The CMS with an RFC 3161 token over the SHA-256 hash of its signature value as unsigned
	 * attribute signatureTimeStampToken.
	 */
	private byte[] addSignatureTimestamp(byte[] cms) throws GeneralSecurityException, IOException {
		try {
			CMSSignedData signedData = new CMSSignedData(cms);
			SignerInformation signer = signedData.getSignerInfos().getSigners().iterator().next();
			byte[] token = timestamp(NISTObjectIdentifiers.id_sha256,
					MessageDigest.getInstance("SHA-256").digest(signer.getSignature()), null);
			signer = SignerInformation.replaceUnsignedAttributes(signer,
					new AttributeTable(new Attribute(PKCSObjectIdentifiers.id_aa_signatureTimeStampToken,
							new DERSet(ASN1Primitive.fromByteArray(token)))));
			return CMSSignedData.replaceSigners(signedData, new SignerInformationStore(signer))
					.getEncoded(ASN1Encoding.DER);
		} catch (CMSException e) {
			throw new GeneralSecurityException(e);
		}
	}

	private byte[] cms(KeyPair keys, X509Certificate certificate, ASN1ObjectIdentifier hashOid, byte[] hash)
			throws GeneralSecurityException, IOException {
		String hashName = hashName(hashOid);
		if (MessageDigest.getInstance(hashName).getDigestLength() != hash.length) {
			throw new GeneralSecurityException("hash length does not match " + hashName);
		}
		ASN1EncodableVector attributes = new ASN1EncodableVector();
		attributes.add(new Attribute(CMSAttributes.contentType, new DERSet(CMSObjectIdentifiers.data)));
		attributes.add(new Attribute(CMSAttributes.signingTime, new DERSet(new Time(new Date()))));
		attributes.add(new Attribute(CMSAttributes.messageDigest, new DERSet(new DEROctetString(hash))));
		DERSet signedAttributes = new DERSet(attributes);
		Signature signature = Signature.getInstance(hashName.replace("-", "") + "withRSA");
		signature.initSign(keys.getPrivate());
		signature.update(signedAttributes.getEncoded(ASN1Encoding.DER));
		return CmsTools.signedData(new AlgorithmIdentifier(hashOid, DERNull.INSTANCE), signedAttributes,
				new AlgorithmIdentifier(PKCSObjectIdentifiers.rsaEncryption, DERNull.INSTANCE), signature.sign(),
				certificate, caCertificate);
	}

	private static ASN1ObjectIdentifier hashOid(String uri) {
		switch (uri) {
		case "http://www.w3.org/2000/09/xmldsig#sha1":
			return OIWObjectIdentifiers.idSHA1;
		case "http://www.w3.org/2001/04/xmlenc#sha256":
			return NISTObjectIdentifiers.id_sha256;
		case "http://www.w3.org/2001/04/xmldsig-more#sha384":
			return NISTObjectIdentifiers.id_sha384;
		case "http://www.w3.org/2001/04/xmlenc#sha512":
			return NISTObjectIdentifiers.id_sha512;
		default:
			return null;
		}
	}

	private static String hashName(ASN1ObjectIdentifier oid) {
		if (OIWObjectIdentifiers.idSHA1.equals(oid)) {
			return "SHA-1";
		}
		if (NISTObjectIdentifiers.id_sha384.equals(oid)) {
			return "SHA-384";
		}
		if (NISTObjectIdentifiers.id_sha512.equals(oid)) {
			return "SHA-512";
		}
		return "SHA-256";
	}

	private static Element result(Document document, String requestId, String profile, String major, String minor,
			String message) {
		Element response = document.createElementNS(NS_DSS, "SignResponse");
		if (requestId != null && !requestId.isEmpty()) {
			response.setAttribute("RequestID", requestId);
		}
		response.setAttribute("Profile", profile == null || profile.isEmpty() ? "http://ais.dorvovex.ch/1.0" : profile);
		Element result = document.createElementNS(NS_DSS, "Result");
		response.appendChild(result);
		Element resultMajor = document.createElementNS(NS_DSS, "ResultMajor");
		resultMajor.setTextContent(major);
		result.appendChild(resultMajor);
		if (minor != null) {
			Element resultMinor = document.createElementNS(NS_DSS, "ResultMinor");
			resultMinor.setTextContent(minor);
			result.appendChild(resultMinor);
		}
		if (message != null) {
			Element resultMessage = document.createElementNS(NS_DSS, "ResultMessage");
			resultMessage.setAttributeNS(XMLConstants.XML_NS_URI, "xml:lang", "en");
			resultMessage.setTextContent(message);
			result.appendChild(resultMessage);
		}
		return response;
	}

	private static DocumentBuilder builder() throws IOException {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			return factory.newDocumentBuilder();
		} catch (Exception e) {
			throw new IOException(e);
		}
	}

	private static Document parse(byte[] xml) throws IOException {
		try {
			return builder().parse(new ByteArrayInputStream(xml));
		} catch (org.xml.sax.SAXException e) {
			throw new IOException(e);
		}
	}

	private static Document newDocument() throws IOException {
		return builder().newDocument();
	}

	private static byte[] serialize(Document document) throws IOException {
		try {
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			transformer.transform(new DOMSource(document), new StreamResult(out));
			return out.toByteArray();
		} catch (TransformerException e) {
			throw new IOException(e);
		}
	}

	private static List<Element> children(Element parent) {
		List<Element> result = new ArrayList<Element>();
		for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node instanceof Element) {
				result.add((Element) node);
			}
		}
		return result;
	}

	private static Element firstElement(Element parent) {
		List<Element> children = children(parent);
		return children.isEmpty() ? null : children.get(0);
	}

	private static Element child(Element parent, String namespace, String localName) {
		for (Element element : children(parent)) {
			if (localName.equals(element.getLocalName())
					&& (namespace == null || namespace.equals(element.getNamespaceURI()))) {
				return element;
			}
		}
		return null;
	}

	private static Element descendant(Element parent, String namespace, String localName) {
		NodeList list = namespace == null ? parent.getElementsByTagNameNS("*", localName)
				: parent.getElementsByTagNameNS(namespace, localName);
		return list.getLength() == 0 ? null : (Element) list.item(0);
	}
}
