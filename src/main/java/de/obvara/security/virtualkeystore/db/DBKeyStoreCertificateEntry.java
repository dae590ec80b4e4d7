/*
 * Wraps one Certificate row as a keystore certificate entry whose alias is derived from the row
 * id, and lookup turns such an alias back into the row. Disposing the entry deletes the row.
 */
package de.obvara.security.virtualkeystore.db;

import de.obvara.model.common.security.Certificate;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.virtualkeystore.IVirtualKeyStoreCertificateEntry;
import de.obvara.tools.converter.ConversionException;

import java.io.IOException;
import java.security.GeneralSecurityException;

/**
 * A certificate (without private key) stored in the certificate database; the alias is
 * "cert_&lt;id&gt;".
 */
public class DBKeyStoreCertificateEntry extends DBKeyStoreEntry implements IVirtualKeyStoreCertificateEntry {

	public static final String ALIAS_PREFIX = "cert_"; //$NON-NLS-1$

	/**
	 * The entry of the alias, null if the alias names no stored certificate.
	 */
	public static DBKeyStoreCertificateEntry lookup(DBKeyStore parent, String alias) {
		if (alias == null || !alias.startsWith(ALIAS_PREFIX)) {
			return null;
		}
		int id;
		try {
			// Example: "cert_12" gives 12, while "cert_" or "cert_x" fails parsing and yields null
			// rather than an exception.
			id = Integer.parseInt(alias.substring(ALIAS_PREFIX.length()));
		} catch (NumberFormatException e) {
			return null;
		}
		// DBKeyStore.getEntry calls this inside a database action.
		Certificate certificate = Certificate.META.lookup(Integer.valueOf(id));
		if (certificate == null) {
			return null;
		}
		DBKeyStoreCertificateEntry entry = new DBKeyStoreCertificateEntry(certificate);
		entry.setParent(parent);
		return entry;
	}

	private final Certificate certificate;

	public DBKeyStoreCertificateEntry(Certificate certificate) {
		super();
		this.certificate = certificate;
	}

	/**
	 * Removes the tags and the certificate row.
	 */
	@Override
	protected void basicDispose() {
		super.basicDispose();
		// The superclass cleanup runs before the row is deleted.
		certificate.delete();
	}

	@Override
	public String getAlias() {
		// Id 12 gives "cert_12", the form that lookup accepts.
		return ALIAS_PREFIX + certificate.getId();
	}

	@Override
	public IX509Certificate getCertificate() throws IOException, GeneralSecurityException {
		try {
			return CertificateDBTools.getX509Certificate(certificate);
		} catch (ConversionException e) {
			// Conversion failures are reported as security errors, the checked type this method
			// declares.
			throw new GeneralSecurityException(e);
		}
	}

	@Override
	public Certificate getDBCertificate() {
		return certificate;
	}
}
