/*
 * A key store entry that holds a resolver for its private key in addition to the common entry
 * data. JAXB sets the resolver through setPrivateKeyResolver, converting the XML element with
 * VirtualKeyStoreElementAdapter. The setter links the resolver back to this entry as its parent,
 * and getPrivateKey then hands the caller's secret to that resolver.
 */
package de.obvara.security.virtualkeystore;

import de.obvara.tools.crypto.Secret;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

public class VirtualKeyStoreIDEntry extends CommonVirtualKeyStoreEntry
		implements IVirtualKeyStoreIDEntry {

	private IPrivateKeyResolver privateKeyResolver;

	public VirtualKeyStoreIDEntry() {
		super();
	}

	/**
	 * @param cfgMode
	 *            passed on to the superclass constructor
	 */
	public VirtualKeyStoreIDEntry(boolean cfgMode) {
		super(cfgMode);
	}

	/*
	 * 
	 * @see
	 * de.obvara.security.virtualkeystore.IVirtualKeyStoreIDEntry#canExportKey
	 * ()
	 */
	@Override
	public boolean canExportKey() {
		return true;
	}

	/**
	 * @param secret
	 * @return
	 * @throws IOException
	 * @throws GeneralSecurityException
	 * @see de.obvara.security.virtualkeystore.IVirtualKeyStoreIDEntry#getPrivateKey(de.obvara.tools.crypto.Secret)
	 */
	@Override
	public PrivateKey getPrivateKey(Secret secret) throws IOException,
			GeneralSecurityException {
		// canExportKey returns true in this class, so this throws only in a subclass that
		// overrides it.
		if (!canExportKey()) {
			throw new IllegalStateException("No key available.");
		}
		// An entry without a resolver yields null rather than an exception;
		// VirtualKeyStoreSpi.engineGetKey passes that null on to its caller.
		if (privateKeyResolver == null) {
			return null;
		}
		return privateKeyResolver.getPrivateKey(secret);
	}

	public IPrivateKeyResolver getPrivateKeyResolver() {
		return privateKeyResolver;
	}

	@XmlElement(name = "privateKeyResolver")
	@XmlJavaTypeAdapter(VirtualKeyStoreElementAdapter.class)
	public void setPrivateKeyResolver(IPrivateKeyResolver privateKeyResolver) {
		this.privateKeyResolver = privateKeyResolver;
		// The argument must not be null, because setParent is called on it right away.
		privateKeyResolver.setParent(this);
	}

}
