/*
 * Base entry of the virtual key store. It holds an alias, a trust flag and a string property map,
 * and it obtains its certificate from a certificate resolver. setCertificateResolver links the
 * resolver back to this entry, which lets the resolver find files relative to the key store the
 * entry belongs to. XML binding is declared on the setters, so loading an entry from XML runs that
 * linking step. dispose removes the entry from its store by alias.
 */
package de.obvara.security.virtualkeystore;

import de.obvara.security.certificate.IX509Certificate;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.HashMap;
import java.util.Map;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@XmlRootElement(name = "entry")
public abstract class CommonVirtualKeyStoreEntry implements IVirtualKeyStoreEntry {

	private String alias;
	/**
	 * Source of the certificate; getPath also reports this resolver's path.
	 */
	private ICertificateResolver certificateResolver;
	private boolean trusted;

	private IVirtualKeyStore parent;

	/**
	 * Starts as an empty map, so property reads and writes work before any XML is loaded.
	 */
	private Map<String, String> properties = new HashMap<String, String>();

	public CommonVirtualKeyStoreEntry() {
		super();
	}

	/**
	 * Lets subclasses fix the trust flag when they are created.
	 */
	protected CommonVirtualKeyStoreEntry(boolean trusted) {
		super();
		this.trusted = trusted;
	}

	/**
	 * @return alias
	 */
	@Override
	public String getAlias() {
		return alias;
	}

	/**
	 * @return the certificate
	 * @throws IOException
	 * @throws GeneralSecurityException
	 */
	@Override
	public IX509Certificate getCertificate() throws IOException,
			GeneralSecurityException {
		// An entry without a resolver has no certificate. Failures from the resolver propagate to
		// the caller.
		if (certificateResolver == null) {
			return null;
		}
		return certificateResolver.getCertificate();
	}

	public ICertificateResolver getCertificateResolver() {
		return certificateResolver;
	}

	@Override
	public IVirtualKeyStore getParent() {
		return parent;
	}

	/**
	 * @return Returns the path of the certificate resolver.
	 */
	public String getPath() {
		return (certificateResolver != null) ? certificateResolver.getPath()
				: null;
	}

	@Override
	public Map<String, String> getProperties() {
		// Returns a copy, so changing the returned map does not change this entry.
		return new HashMap<String, String>(properties);
	}

	@Override
	public String getProperty(String key) {
		return properties.get(key);
	}

	@Override
	public boolean isTrusted() {
		return trusted;
	}

	/**
	 * @param alias
	 *            <code>alias</code>
	 */
	@Override
	@XmlElement(name = "alias")
	public void setAlias(String alias) {
		this.alias = alias;
	}

	@XmlElement(name = "certificateResolver")
	@XmlJavaTypeAdapter(VirtualKeyStoreElementAdapter.class)
	public void setCertificateResolver(
			ICertificateResolver certificateResolver) {
		this.certificateResolver = certificateResolver;
		// The back-link lets the resolver resolve its path against this entry's key store. The
		// argument must not be null, because it is dereferenced here.
		certificateResolver.setParent(this);
	}

	/**
	 * @param parent
	 *            Value of property parent.
	 */
	@Override
	@XmlTransient
	public void setParent(IVirtualKeyStore parent) {
		this.parent = parent;
	}

	/**
	 * @param properties
	 *            Value of property properties.
	 */
	@XmlElement(name = "properties")
	@XmlJavaTypeAdapter(MapElementAdapter.class)
	public void setProperties(Map<String, String> properties) {
		// The given map is stored as is, so later setProperty calls write into that same map.
		this.properties = properties;
	}

	@Override
	public void setProperty(String key, String value) {
		// A null value removes the key, so this method never stores a null value.
		if (value == null) {
			properties.remove(key);
		} else {
			properties.put(key, value);
		}
	}

	@Override
	@XmlElement(name = "trusted")
	public void setTrusted(boolean trusted) {
		this.trusted = trusted;
	}

	@Override
	public void dispose() {
		// Requires a parent store to be set, and removes whatever entry that store holds under
		// this entry's alias.
		getParent().removeEntry(getAlias());
	}
}
