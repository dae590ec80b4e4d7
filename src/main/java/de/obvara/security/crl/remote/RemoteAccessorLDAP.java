/*
 * Reads a CRL from a directory entry named by an LDAP URL through JNDI. The URL is decoded and
 * stripped of its query, its entry name is split off from the server address, and a context bound
 * to that server is asked for the entry's certificate and authority revocation list attributes.
 * The first binary value found is returned, and the context is closed on every path.
 */
package de.obvara.security.crl.remote;

import de.obvara.security.crl.IRemoteAccessInfo;
import de.obvara.security.crl.IRemoteAccessor;
import de.obvara.security.ldap.LDAPAddress;
import de.obvara.security.ldap.X509Directory;

import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;

public class RemoteAccessorLDAP implements IRemoteAccessor {

	/**
	 * JNDI LDAP provider class used to build the initial context.
	 */
	protected static final String CONTEXT_FACTORY = "com.sun.jndi.ldap.LdapCtxFactory";

	public RemoteAccessorLDAP() {
		super();
	}

	@Override
	public byte[] download(IRemoteAccessInfo accessInfo) throws IOException {
		RemoteAccessInfoLDAP info = (RemoteAccessInfoLDAP) accessInfo;
		String url = info.getUrl();
		return download(url);
	}

	protected byte[] download(String _urlStr) throws IOException {
		// unescape URL
		String url = URLDecoder.decode(_urlStr, "ISO-8859-1");
		// cut off filters
		if (url.indexOf('?') > 0) {
			url = url.substring(0, url.indexOf('?'));
		}

		LDAPAddress addr;
		try {
			addr = LDAPAddress.parse(url);
		} catch (URISyntaxException urie) {
			IOException ioe = new IOException();
			ioe.initCause(urie);
			throw ioe;
		}
		// The entry name is kept for the attribute lookup and cleared from the address, so the
		// provider URL is rebuilt without it.
		String dn = addr.getBaseDN();
		addr.setBaseDN(null);
		url = addr.getUrl();

		Hashtable<String, String> env = new Hashtable<String, String>();
		env.put(Context.INITIAL_CONTEXT_FACTORY, CONTEXT_FACTORY);
		env.put(Context.PROVIDER_URL, url);
		// Referrals returned by the server are chased rather than raised as exceptions.
		env.put(Context.REFERRAL, "follow"); //$NON-NLS-1$
		// Provider-specific read and connect timeouts in milliseconds, applied to the JNDI LDAP
		// connection.
		env.put("com.sun.jndi.ldap.read.timeout", "5000"); //$NON-NLS-1$ //$NON-NLS-2$
		env.put("com.sun.jndi.ldap.connect.timeout", "5000"); //$NON-NLS-1$ //$NON-NLS-2$
		DirContext initialContext = null;
		try {
			initialContext = new InitialDirContext(env);
			// Certificate revocation list names come first and authority revocation list names
			// after them, and this order sets which attribute wins.
			String attributeNames[] = new String[X509Directory.ATTR_CERTIFICATE_REVOCATION_LIST_ALL.length
					+ X509Directory.ATTR_AUTHORITY_REVOCATION_LIST_ALL.length];
			System.arraycopy(X509Directory.ATTR_CERTIFICATE_REVOCATION_LIST_ALL,
					0, attributeNames, 0,
					X509Directory.ATTR_CERTIFICATE_REVOCATION_LIST_ALL.length);
			System
					.arraycopy(
							X509Directory.ATTR_AUTHORITY_REVOCATION_LIST_ALL,
							0,
							attributeNames,
							X509Directory.ATTR_CERTIFICATE_REVOCATION_LIST_ALL.length,
							X509Directory.ATTR_AUTHORITY_REVOCATION_LIST_ALL.length);
			// Requests only the listed attributes of the entry.
			Attributes attributes = initialContext.getAttributes(dn,
					attributeNames);
			if (attributes != null) {
				// Returns the first value that is a byte array; non-binary values are skipped, and
				// interruption yields null.
				for (int i = 0; i < attributeNames.length; i++) {
					if (Thread.currentThread().isInterrupted()) {
						return null;
					}
					Attribute attribute = attributes.get(attributeNames[i]);
					if (attribute != null) {
						for (NamingEnumeration enm = attribute.getAll(); enm
								.hasMoreElements();) {
							Object ele = enm.nextElement();
							if (ele instanceof byte[]) {
								return (byte[]) ele;
							}
						}
					}
				}
			}
		} catch (NamingException ne) {
			// Directory failures, including connect and read timeouts, reach callers as
			// IOException with the naming error as cause.
			IOException ioe = new IOException();
			ioe.initCause(ne);
			throw ioe;
		} finally {
			// Close failures are swallowed so they cannot replace the result or the original
			// exception.
			if (initialContext != null) {
				try {
					initialContext.close();
				} catch (NamingException ignored) {
					// nothing more to release
				}
			}
		}
		// Reached when the entry has none of the attributes in binary form.
		return null;
	}
}
