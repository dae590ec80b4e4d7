package de.obvara.security.oid;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

/**
 * The XML Signature algorithm URIs the XML signer and the verification report write.
 */
class OIDToolsTest {

	@Test
	void digestMethods() {
		assertEquals("http://www.w3.org/2001/04/xmlenc#sha256",
				OIDTools.OID2XMLNameMap.getDigestMethodForOID("2.16.840.1.101.3.4.2.1"));
		assertEquals("http://www.w3.org/2000/09/xmldsig#sha1", OIDTools.OID2XMLNameMap.getDigestMethodForOID("1.3.14.3.2.26"));
		// Unlike the marshaller, an unknown digest OID yields null instead of throwing.
		assertNull(OIDTools.OID2XMLNameMap.getDigestMethodForOID("1.2.3.4"));
	}

	@Test
	void signatureMethods() {
		// digest given by OID (XML signer) or by name (report builders)
		assertEquals("http://www.w3.org/2001/04/xmldsig-more#rsa-sha256",
				OIDTools.OID2XMLNameMap.getSignatureMethod("RSA", "2.16.840.1.101.3.4.2.1"));
		assertEquals("http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha384",
				OIDTools.OID2XMLNameMap.getSignatureMethod("EC", "SHA-384"));
		// The third argument is the MGF1 digest, which selects the MGF1 signature URI when it
		// equals the message digest.
		assertEquals("http://www.w3.org/2007/05/xmldsig-more#sha256-rsa-MGF1",
				OIDTools.OID2XMLNameMap.getSignatureMethod("RSA", "SHA-256", "SHA-256"));
		// MGF1 with another digest has no URI
		assertNull(OIDTools.OID2XMLNameMap.getSignatureMethod("RSA", "SHA-256", "SHA-1"));
	}
}
