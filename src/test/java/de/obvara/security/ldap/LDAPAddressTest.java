/*
 * Checks that LDAPAddress.parse splits an LDAP URL into host, port and base DN. When no port is
 * given it falls back to 389, and a non-ldap scheme is refused with URISyntaxException.
 */
package de.obvara.security.ldap;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.net.URISyntaxException;

import org.junit.jupiter.api.Test;

/**
 * Splitting a CRL distribution point LDAP URL into server and base DN, as the LDAP CRL download
 * does.
 */
class LDAPAddressTest {

	@Test
	void serverAndBaseDN() throws URISyntaxException {
		LDAPAddress address = LDAPAddress.parse("ldap://dir.example.com:1389/cn=CA 1,o=Example,c=DE");
		assertEquals("dir.example.com", address.getHost());
		assertEquals(1389, address.getPort());
		assertEquals("cn=CA 1,o=Example,c=DE", address.getBaseDN());
		// Clearing the base DN makes getUrl end in a bare slash after the port, so the URL is
		// rebuilt from the current fields rather than kept from the parsed string.
		address.setBaseDN(null);
		assertEquals("ldap://dir.example.com:1389/", address.getUrl());
	}

	@Test
	void defaultPortAndNoDN() throws URISyntaxException {
		LDAPAddress address = LDAPAddress.parse("ldap://dir.example.com");
		assertEquals(389, address.getPort());
		assertNull(address.getBaseDN());
		assertThrows(URISyntaxException.class, () -> LDAPAddress.parse("http://dir.example.com/x"));
	}
}
