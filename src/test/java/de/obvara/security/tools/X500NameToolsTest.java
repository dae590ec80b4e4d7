package de.obvara.security.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.x500.style.BCStyle;
import org.junit.jupiter.api.Test;

/**
 * Component lookup in distinguished names, as the certificate views and validators use it.
 */
class X500NameToolsTest {

	@Test
	void componentOfPrincipal() {
		// RFC 2253 order: the rightmost RDN is the first in the encoding, so "Second" is the last RDN
		X500Principal principal = new X500Principal("CN=Second+SERIALNUMBER=42, OU=Unit, CN=First, C=DE");
		assertEquals("Second", X500NameTools.getComponentString(principal, BCStyle.CN));
		// A value inside a multi-valued RDN is found as well.
		assertEquals("42", X500NameTools.getComponentString(principal, BCStyle.SERIALNUMBER));
		assertEquals("DE", X500NameTools.getComponentString(principal, BCStyle.C));
		// An attribute absent from the name gives null.
		assertNull(X500NameTools.getComponentString(principal, BCStyle.O));
	}
}
