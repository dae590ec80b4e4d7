/*
 * Splits ldap and ldaps URLs into scheme, host, port and base DN, and writes them back as a URL.
 * parse checks the scheme and takes everything after the first slash as a percent-decoded DN. It
 * reads the port after the last colon outside an IPv6 bracket, defaulting to 389 or 636. An empty
 * host or DN becomes null. getUrl always writes an explicit port and escapes the DN as a URI path.
 */
package de.obvara.security.ldap;

import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;

/**
 * An LDAP URL (RFC 4516) split into scheme, host, port and base DN:
 * <code>ldap://host:port/dn</code>.
 */
public class LDAPAddress {

	public static final int DEFAULT_PORT = 389;

	public static final int DEFAULT_PORT_SSL = 636;

	/**
	 * Parse an LDAP URL; filters and attributes after "?" must have been removed.
	 */
	public static LDAPAddress parse(String url) throws URISyntaxException {
		if (url == null) {
			throw new URISyntaxException("null", "no LDAP URL"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		int schemeEnd = url.indexOf("://"); //$NON-NLS-1$
		if (schemeEnd < 0) {
			throw new URISyntaxException(url, "no scheme"); //$NON-NLS-1$
		}
		String scheme = url.substring(0, schemeEnd).toLowerCase();
		if (!"ldap".equals(scheme) && !"ldaps".equals(scheme)) { //$NON-NLS-1$ //$NON-NLS-2$
			throw new URISyntaxException(url, "not an LDAP URL"); //$NON-NLS-1$
		}
		String rest = url.substring(schemeEnd + 3);
		String hostPort = rest;
		String dn = null;
		int slash = rest.indexOf('/');
		if (slash >= 0) {
			hostPort = rest.substring(0, slash);
			dn = decode(rest.substring(slash + 1));
			if (dn.length() == 0) {
				dn = null;
			}
		}
		String host = hostPort;
		int port = "ldaps".equals(scheme) ? DEFAULT_PORT_SSL : DEFAULT_PORT; //$NON-NLS-1$
		int colon = hostPort.lastIndexOf(':');
		// The bracket test keeps IPv6 colons out of the port. For "[::1]:636" the last colon
		// (index 5) follows ']' (index 4), so the port is 636 and the host "[::1]". For "[::1]"
		// the last colon (index 2) precedes ']', so there is no port. Without a bracket, indexOf
		// gives -1 and any colon counts.
		if (colon >= 0 && hostPort.indexOf(']') < colon) {
			host = hostPort.substring(0, colon);
			try {
				port = Integer.parseInt(hostPort.substring(colon + 1));
			} catch (NumberFormatException e) {
				throw new URISyntaxException(url, "invalid port"); //$NON-NLS-1$
			}
		}
		LDAPAddress result = new LDAPAddress();
		result.setScheme(scheme);
		result.setHost(host.length() == 0 ? null : host);
		result.setPort(port);
		result.setBaseDN(dn);
		return result;
	}

	/**
	 * Decode %XX escapes as UTF-8; other characters are kept as they are.
	 */
	private static String decode(String s) {
		// Shortcut: without '%' the string is returned unchanged and no bytes are built.
		if (s.indexOf('%') < 0) {
			return s;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int i = 0;
		while (i < s.length()) {
			char c = s.charAt(i);
			// Only '%' followed by two hex digits is an escape. Any other '%', e.g. in "%zz", is
			// copied as is.
			if (c == '%' && i + 2 < s.length() && Character.digit(s.charAt(i + 1), 16) >= 0
					&& Character.digit(s.charAt(i + 2), 16) >= 0) {
				// Escapes are collected as raw bytes and decoded once at the end, so two escapes
				// that form one UTF-8 character decode to that single character.
				out.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
				i += 3;
			} else {
				// Plain characters are re-encoded by code point, so surrogate pairs stay together
				// and survive the final UTF-8 decoding.
				int cp = s.codePointAt(i);
				byte[] b = new String(Character.toChars(cp)).getBytes(StandardCharsets.UTF_8);
				out.write(b, 0, b.length);
				i += Character.charCount(cp);
			}
		}
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	private String baseDN;

	private String host;

	/**
	 * Defaults match a plain "ldap" address before any setter is called.
	 */
	private int port = DEFAULT_PORT;

	private String scheme = "ldap"; //$NON-NLS-1$

	public LDAPAddress() {
		super();
	}

	public String getBaseDN() {
		return baseDN;
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}

	public String getScheme() {
		return scheme;
	}

	/**
	 * The URL of this address, the base DN escaped as URL path.
	 */
	public String getUrl() {
		StringBuilder sb = new StringBuilder();
		sb.append(scheme).append("://"); //$NON-NLS-1$
		if (host != null) {
			sb.append(host);
		}
		sb.append(':').append(port).append('/');
		if (baseDN != null) {
			try {
				// A URI built from only a path quotes characters not allowed in a path, e.g. "cn=a
				// b" becomes "cn=a%20b"; toASCIIString also escapes non-ASCII. Commas and '=' stay
				// as they are.
				sb.append(new URI(null, null, baseDN, null).toASCIIString());
			} catch (URISyntaxException e) {
				// If the DN cannot form a URI path, it is appended unescaped.
				sb.append(baseDN);
			}
		}
		return sb.toString();
	}

	public void setBaseDN(String baseDN) {
		this.baseDN = baseDN;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public void setScheme(String scheme) {
		this.scheme = scheme;
	}

	@Override
	public String toString() {
		return getUrl();
	}
}
