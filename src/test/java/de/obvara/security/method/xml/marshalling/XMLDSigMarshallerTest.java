/*
 * Checks that the marshaller singleton maps the name SHA-256 to its XML Encryption digest URI and
 * refuses MD2 with MarshalException. It also checks that it reads a dotted OID from a namespaced
 * XAdES CommitmentTypeId element whose Identifier holds a urn:oid value.
 */
package de.obvara.security.method.xml.marshalling;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import javax.xml.crypto.MarshalException;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Digest method URIs and XAdES object identifiers.
 */
class XMLDSigMarshallerTest {

	@Test
	void digestMethodUris() throws Exception {
		assertEquals("http://www.w3.org/2001/04/xmlenc#sha256",
				XMLDSigMarshaller.get().getDigestMethodURI("SHA-256"));
		assertThrows(MarshalException.class, () -> XMLDSigMarshaller.get().getDigestMethodURI("MD2"));
	}

	@Test
	void objectIdentifierAsUrn() throws Exception {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setNamespaceAware(true);
		Document document = dbf.newDocumentBuilder().newDocument();
		Element id = document.createElementNS("http://uri.etsi.org/01903/v1.3.2#", "CommitmentTypeId");
		Element identifier = document.createElementNS("http://uri.etsi.org/01903/v1.3.2#", "Identifier");
		// Both the surrounding blanks and the urn:oid: prefix must be stripped to yield the bare
		// dotted OID asserted below.
		identifier.setTextContent(" urn:oid:1.2.840.113549.1.9.16.6.1 ");
		id.appendChild(identifier);
		document.appendChild(id);
		assertEquals("1.2.840.113549.1.9.16.6.1", XMLDSigMarshaller.get().decodeObjectIdentifier(id));
	}

}
