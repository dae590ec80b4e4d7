/*
 * Wraps a stored KeyRef as a key store entry whose alias is "key_" followed by the KeyRef id;
 * lookup reverses that alias to rebuild an entry. The certificate and private key are read from
 * that KeyRef through CertificateDBTools.
 */
package de.obvara.security.virtualkeystore.db;

import de.obvara.model.common.security.Certificate;
import de.obvara.model.common.security.KeyRef;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.virtualkeystore.IVirtualKeyStoreIDEntry;
import de.obvara.tools.converter.ConversionException;
import de.obvara.tools.crypto.Secret;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;

public class DBKeyStoreIDEntry extends DBKeyStoreEntry
		implements IVirtualKeyStoreIDEntry {
	public static final String ALIAS_PREFIX = "key_";

	/**
	 * Returns null when the alias lacks the prefix or its id names no KeyRef; for example "key_42"
	 * becomes "42" and looks up id 42, while "key_abc" makes Integer.parseInt throw
	 * NumberFormatException.
	 */
	public static DBKeyStoreIDEntry lookup(DBKeyStore parent, String alias) {
		if (!alias.startsWith(ALIAS_PREFIX)) {
			return null;
		}
		if (alias.startsWith(ALIAS_PREFIX)) {
			alias = alias.substring(ALIAS_PREFIX.length());
		} else {
			return null;
		}
		KeyRef keyRef = (KeyRef) KeyRef.META.lookup(Integer.parseInt(alias));
		if (keyRef == null) {
			return null;
		}
		DBKeyStoreIDEntry entry = new DBKeyStoreIDEntry(keyRef);
		// The parent must be set because the inherited property methods reach the certificate
		// database through it.
		entry.setParent(parent);
		return entry;
	}

	private KeyRef keyRef;

	public DBKeyStoreIDEntry(KeyRef keyRef) {
		super();
		this.keyRef = keyRef;
	}

	@Override
	protected void basicDispose() {
		// The certificate's tags are deleted first, then the KeyRef itself; dispose runs both
		// inside one transaction.
		super.basicDispose();
		getKeyRef().delete();
	}

	public boolean canExportKey() {
		return true;
	}

	public String getAlias() {
		return ALIAS_PREFIX + getKeyRef().getId();
	}

	@Override
	public IX509Certificate getCertificate()
			throws IOException, GeneralSecurityException {
		try {
			return CertificateDBTools
					.getX509Certificate(getKeyRef().getCertificate());
		} catch (ConversionException e) {
			// ConversionException is wrapped so callers see only the declared security exceptions.
			throw new GeneralSecurityException(e);
		}
	}

	@Override
	protected Certificate getDBCertificate() {
		return getKeyRef().getCertificate();
	}

	public KeyRef getKeyRef() {
		return keyRef;
	}

	public PrivateKey getPrivateKey(Secret secret)
			throws IOException, GeneralSecurityException {
		if (canExportKey()) {
			return CertificateDBTools.getPrivateKey(getKeyRef(), secret);
		} else {
			throw new IllegalStateException("No key available.");
		}
	}

}
