/*
 * Signs a small DOM document whose root is an invoice element, using an enveloped signature over
 * the whole document. It then reads the Algorithm attribute of the first SignatureMethod and first
 * DigestMethod element in the XML signature namespace. The sign helper builds the document and
 * drives the builder through its namespaces, target and sign calls. The algorithm helper does the
 * lookup. Each test only swaps the ISigner, so any difference in the written methods comes from
 * the signer.
 */
package de.obvara.security.method.xml.signing;

import static org.junit.jupiter.api.Assertions.assertEquals;

import de.obvara.security.TestKeys;
import de.obvara.security.app.signature.ISigner;

import java.lang.reflect.Proxy;
import java.security.KeyPair;
import java.security.spec.MGF1ParameterSpec;
import java.security.spec.PSSParameterSpec;
import java.util.Collections;

import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The signature and digest methods a builder writes follow its hash algorithm and the signer's
 * parameters.
 */
class XMLSignatureContainerBuilderTest {

	/**
	 * Runs once for the class, before any test makes keys, certificates or signers through
	 * TestKeys.
	 */
	@BeforeAll
	static void install() {
		TestKeys.installSecurityInstrument();
	}

	@Test
	void hashAlgorithmDefaultsToSHA256() throws Exception {
		KeyPair pair = TestKeys.rsa();
		Document document = sign(TestKeys.rawSigner(pair.getPrivate(), TestKeys.selfSigned("CN=XML", pair)));

		assertEquals("http://www.w3.org/2001/04/xmldsig-more#rsa-sha256", algorithm(document, "SignatureMethod"));
		assertEquals("http://www.w3.org/2001/04/xmlenc#sha256", algorithm(document, "DigestMethod"));
	}

	@Test
	void pssSignerGetsMGF1SignatureMethod() throws Exception {
		KeyPair pair = TestKeys.rsa();
		ISigner raw = TestKeys.rawSigner(pair.getPrivate(), TestKeys.selfSigned("CN=XML", pair));
		// PSS over SHA-256 with MGF1 using SHA-256, a 32-byte salt and trailer field 1.
		PSSParameterSpec pss = new PSSParameterSpec("SHA-256", "MGF1", MGF1ParameterSpec.SHA256, 32, 1);
		// A dynamic proxy forwards every ISigner call to the raw signer, except
		// getAlgorithmParameterSpec, which returns the PSS spec. The builder is then expected to
		// write the RSA-MGF1 signature method instead of plain RSA-SHA256.
		ISigner signer = (ISigner) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { ISigner.class },
				(proxy, method, args) -> "getAlgorithmParameterSpec".equals(method.getName()) ? pss
						: method.invoke(raw, args));
		Document document = sign(signer);

		assertEquals("http://www.w3.org/2007/05/xmldsig-more#sha256-rsa-MGF1",
				algorithm(document, "SignatureMethod"));
	}

	private static Document sign(ISigner signer) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		Document document = factory.newDocumentBuilder().newDocument();
		document.appendChild(document.createElement("invoice")).setTextContent("100 EUR");
		XMLSignatureContainerBuilder builder = new XMLSignatureContainerBuilder(signer);
		builder.setNamespaces(Collections.emptyMap());
		// The reference "#xpointer(/)" covers the whole document, so the enveloped transformation
		// is needed to leave the signature element, placed inside that document, out of its own
		// digest.
		XMLSignatureTarget target = new XMLSignatureTarget("#xpointer(/)");
		target.addTransformation(new EnvelopedSignatureTransformation());
		builder.addSignatureTarget(target);
		builder.sign(document);
		return document;
	}

	private static String algorithm(Document document, String element) {
		// item(0) takes the first matching element; if none was written, the cast yields null and
		// getAttribute throws a NullPointerException.
		return ((Element) document.getElementsByTagNameNS(XMLSignature.XMLNS, element).item(0))
				.getAttribute("Algorithm");
	}
}
