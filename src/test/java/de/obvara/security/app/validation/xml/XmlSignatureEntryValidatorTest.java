/*
 * Builds XAdES signatures with a builder backed by a raw-RSA test signer, serialises the DOM to
 * UTF-8 text, reparses it as an XMLSignatureContainer and validates the container's first entry
 * with XmlSignatureEntryValidator. In the enveloped case the reference covers the whole invoice
 * document through the enveloped-signature transform, so editing the invoice text must break a
 * reference digest while the untouched text keeps both signature and digests valid. In the
 * detached case the reference points to a file in the temporary directory, resolved through the
 * container's base URI, so rewriting that file between two validations flips the result. The
 * builder helper and the detached test share that directory, which is also the builder's baseUri.
 */
package de.obvara.security.app.validation.xml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.obvara.security.TestKeys;
import de.obvara.security.app.signature.ISigner;
import de.obvara.security.app.validation.ValidationParameters;
import de.obvara.security.method.xades.common.XMLSignatureContainerBuilderFactoryXAdES;
import de.obvara.security.method.xml.signing.BinaryDocumentTarget;
import de.obvara.security.method.xml.signing.EnvelopedSignatureTransformation;
import de.obvara.security.method.xml.signing.IXMLSignatureContainerBuilder;
import de.obvara.security.method.xml.signing.XMLSignatureTarget;
import de.obvara.security.method.xml.verification.XMLSignatureContainer;
import de.obvara.security.validation.IVSDigest;
import de.obvara.security.validation.IVSSignature;
import de.obvara.security.validation.IVSSignatureEntry;
import de.obvara.tools.functor.Args;
import de.obvara.tools.locator.ByteArrayLocator;
import de.obvara.tools.locator.FileLocator;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;

import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * XAdES signatures made by the XML signature builder, enveloped in a document and
 * detached over a file, validate; a changed document or file fails its reference digest.
 */
class XmlSignatureEntryValidatorTest {

	/**
	 * JUnit injects a fresh directory for each test; builder() reads it as the base URI, so
	 * builders must only be made from instance methods after injection.
	 */
	@TempDir
	Path dir;

	@BeforeAll
	static void install() {
		// Runs once for the class, before any test builds or validates a signature.
		TestKeys.installSecurityInstrument();
	}

	@Test
	void envelopedSignatureValidates() throws Exception {
		// No element id is set, so the id check of the second test does not apply here.
		Document document = signedInvoice(null);
		// Serialising once lets the same text be validated as it is and again with only the amount
		// edited.
		String signed = serialize(document);

		IVSSignature good = validate(signed);
		assertTrue(good.getSignatureState().isValid());
		assertTrue(allDigestsValid(good));
		// Only the signed invoice text changes while the signature value stays, so the test checks
		// the reference digests rather than the overall signature state.
		IVSSignature changed = validate(signed.replace("100 EUR", "900 EUR"));
		assertFalse(allDigestsValid(changed));
	}

	@Test
	void qualifyingPropertiesTargetIsUnqualified() throws Exception {
		// A fixed id lets the Target reference of the qualifying properties be compared with it.
		Document document = signedInvoice("signature-1");

		Element signature = (Element) document.getElementsByTagNameNS(XMLSignature.XMLNS, "Signature").item(0);
		Element properties = (Element) document.getElementsByTagNameNS("http://uri.etsi.org/01903/v1.3.2#",
				"QualifyingProperties").item(0);
		// the XAdES schema declares Target without a namespace
		assertEquals("signature-1", signature.getAttribute("Id"));
		// getAttributeNS with a null namespace finds only an unqualified attribute, so a
		// namespaced Target would read as an empty string and fail here.
		assertEquals("#signature-1", properties.getAttributeNS(null, "Target"));
	}

	@Test
	void signatureWithoutSignedInfoIsInvalid() throws Exception {
		Document document = signedInvoice(null);
		Node signedInfo = document.getElementsByTagNameNS(XMLSignature.XMLNS, "SignedInfo").item(0);
		// With SignedInfo removed, the container must still offer the signature as entry 0, and
		// the validator must report it invalid instead of throwing.
		signedInfo.getParentNode().removeChild(signedInfo);

		XMLSignatureContainer container = XMLSignatureContainer.createXMLSignatureContainer(
				new ByteArrayLocator(serialize(document).getBytes(StandardCharsets.UTF_8), "signed.xml"));
		IVSSignatureEntry state = new XmlSignatureEntryValidator().validate(container.getEntries().get(0), null,
				new ValidationParameters());
		assertTrue(state.isInvalid());
	}

	@Test
	void detachedSignatureValidates() throws Exception {
		// Only the digest over the file content matters; the later write changes the last byte
		// from 3 to 4.
		File data = Files.write(dir.resolve("data.bin"), new byte[] { 1, 2, 3 }).toFile();
		IXMLSignatureContainerBuilder builder = builder();
		builder.addSignatureTarget(new BinaryDocumentTarget(new FileLocator(data)));
		Document containerDocument = newDocument();
		// The detached signature needs a root element to be placed under, so the container
		// document gets an otherwise empty root.
		containerDocument.appendChild(containerDocument.createElement("container"));
		builder.sign(containerDocument);
		XMLSignatureContainer container = XMLSignatureContainer.createXMLSignatureContainer(
				new ByteArrayLocator(serialize(containerDocument).getBytes(StandardCharsets.UTF_8), "data.bin.xml"));
		// One signature gives exactly one entry, which is the entry validate(container) reads.
		assertEquals(1, container.getEntries().size());
		// The container is read from memory under the name data.bin.xml, so the base URI is what
		// lets its reference find data.bin in the temporary directory.
		container.setBaseURI(dir.toUri().toString());
		assertTrue(allDigestsValid(validate(container)));
		// The same container object is validated again, so the failing result shows the file is
		// read anew on each validation.
		Files.write(data.toPath(), new byte[] { 1, 2, 4 });
		assertFalse(allDigestsValid(validate(container)));
	}

	/**
	 * An invoice document with an enveloped signature (of the element id, if one is given).
	 */
	private Document signedInvoice(String signatureId) throws Exception {
		Document document = newDocument();
		document.appendChild(document.createElement("invoice")).setTextContent("100 EUR");
		IXMLSignatureContainerBuilder builder = builder();
		builder.setSignatureElementId(signatureId);
		// The XPointer selects the whole document, signature included, so the enveloped
		// transformation must remove the Signature element before digesting or the digest would
		// cover the signature itself.
		XMLSignatureTarget target = new XMLSignatureTarget("#xpointer(/)");
		target.addTransformation(new EnvelopedSignatureTransformation());
		builder.addSignatureTarget(target);
		builder.sign(document);
		return document;
	}

	private static Document newDocument() throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		return factory.newDocumentBuilder().newDocument();
	}

	private IXMLSignatureContainerBuilder builder() throws Exception {
		KeyPair pair = TestKeys.rsa();
		// a digest signer as the keystore signer is one: raw RSA over the DigestInfo handed in
		ISigner signer = TestKeys.rawSigner(pair.getPrivate(), TestKeys.selfSigned("CN=XML", pair));
		Args args = Args.create();
		args.put("signer", signer);
		args.put("baseUri", dir.toUri().toString());
		// The factory takes named args: "signer" supplies the signing key and certificate,
		// "baseUri" the temporary directory in which the detached test writes its file.
		return XMLSignatureContainerBuilderFactoryXAdES.get().createInstance(args);
	}

	private static IVSSignature validate(String xml) throws Exception {
		return validate(XMLSignatureContainer.createXMLSignatureContainer(
				new ByteArrayLocator(xml.getBytes(StandardCharsets.UTF_8), "signed.xml")));
	}

	/**
	 * Validates only the first entry and returns its signature state, from which callers read
	 * validity and digest states.
	 */
	private static IVSSignature validate(XMLSignatureContainer container) {
		return new XmlSignatureEntryValidator().validate(container.getEntries().get(0), null,
				new ValidationParameters()).getSignatureState();
	}

	private static boolean allDigestsValid(IVSSignature state) {
		// Requiring at least one digest keeps an empty digest list from counting as all valid; the
		// loop then returns false at the first invalid digest.
		assertTrue(state.getDigestStates().length > 0);
		for (IVSDigest digest : state.getDigestStates()) {
			if (!digest.isValid()) {
				return false;
			}
		}
		return true;
	}

	private static String serialize(Document document) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The transformer's default output is UTF-8, which matches the decoding here and the
		// re-encoding in validate(String).
		TransformerFactory.newInstance().newTransformer().transform(new DOMSource(document), new StreamResult(out));
		return out.toString(StandardCharsets.UTF_8.name());
	}
}
