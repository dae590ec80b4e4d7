/*
 * Generates a P-256 key pair, signs a small DOM document enveloped through the ISXMLDSigRIRFC4050
 * provider with the public key in KeyInfo, and then inspects the written key value. Exactly one
 * RFC 4050 ECDSAKeyValue must appear, its NamedCurve must carry the secp256r1 OID, and no XML-DSig
 * 1.1 ECKeyValue may sit beside it. The signature is then read back and validated through the
 * plain ISXMLDSigRI provider.
 */
package org.apache.jcp.xml.dsig.internal.dom;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.spec.ECGenParameterSpec;
import java.util.Collections;

import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.DigestMethod;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.SignedInfo;
import javax.xml.crypto.dsig.Transform;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMSignContext;
import javax.xml.crypto.dsig.dom.DOMValidateContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfoFactory;
import javax.xml.crypto.dsig.spec.C14NMethodParameterSpec;
import javax.xml.crypto.dsig.spec.TransformParameterSpec;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * XAdES/RFC4050 signatures carry the EC key as RFC 4050 ECDSAKeyValue and still verify.
 */
class ISXMLDSigRIRFC4050Test {

	@Test
	void ecKeyValueIsWrittenInRfc4050Format() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
		generator.initialize(new ECGenParameterSpec("secp256r1"));
		KeyPair keyPair = generator.generateKeyPair();
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// Namespace awareness is needed both for the signature's qualified elements and for the
		// getElementsByTagNameNS lookups below.
		dbf.setNamespaceAware(true);
		Document document = dbf.newDocumentBuilder().newDocument();
		Element root = document.createElement("doc");
		root.setTextContent("content");
		document.appendChild(root);

		XMLSignatureFactory factory = XMLSignatureFactory.getInstance("DOM", ISXMLDSigRIRFC4050.INSTANCE);
		// URI "" references the whole document. The enveloped transform drops the Signature
		// element from the digest, since the signature is placed inside the signed root.
		Reference reference = factory.newReference("", factory.newDigestMethod(DigestMethod.SHA256, null),
				Collections.singletonList(factory.newTransform(Transform.ENVELOPED, (TransformParameterSpec) null)),
				null, null);
		// The ECDSA-SHA256 method matches the EC key. Exclusive canonicalisation is applied to
		// SignedInfo.
		SignedInfo signedInfo = factory.newSignedInfo(
				factory.newCanonicalizationMethod(CanonicalizationMethod.EXCLUSIVE, (C14NMethodParameterSpec) null),
				factory.newSignatureMethod("http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha256", null),
				Collections.singletonList(reference));
		KeyInfoFactory keyInfoFactory = factory.getKeyInfoFactory();
		// A KeyValue built from the public key is the element whose written form the provider
		// decides, which is what the assertions below examine.
		factory.newXMLSignature(signedInfo, keyInfoFactory.newKeyInfo(
				Collections.singletonList(keyInfoFactory.newKeyValue(keyPair.getPublic()))))
				.sign(new DOMSignContext(keyPair.getPrivate(), root));

		NodeList values = document.getElementsByTagNameNS(ISXMLDSigRIRFC4050.NS_RFC4050, "ECDSAKeyValue");
		assertEquals(1, values.getLength());
		Element curve = (Element) document.getElementsByTagNameNS(ISXMLDSigRIRFC4050.NS_RFC4050, "NamedCurve")
				.item(0);
		// This OID is the one for the secp256r1 curve requested from the generator above.
		assertEquals("urn:oid:1.2.840.10045.3.1.7", curve.getAttribute("URN"));
		assertEquals(0, document.getElementsByTagNameNS("http://www.w3.org/2009/xmldsig11#", "ECKeyValue")
				.getLength());

		// The public key is given to the context directly, so validation does not depend on
		// parsing the RFC 4050 key value back.
		DOMValidateContext validateContext = new DOMValidateContext(keyPair.getPublic(),
				document.getElementsByTagNameNS(XMLSignature.XMLNS, "Signature").item(0));
		assertTrue(XMLSignatureFactory.getInstance("DOM", new ISXMLDSigRI()).unmarshalXMLSignature(validateContext)
				.validate(validateContext));
	}
}
