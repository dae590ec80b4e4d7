/*
 * A tree node for a certificate row. Each call to getKeyStoreEntry wraps the row's certificate in
 * a new database keystore entry tied to the current keystore. Trust, icon and type are read from
 * that entry and from the parsed certificate. createControl supplies the control that shows it.
 */
package com.rentatix.security.certstore.storage.db;

import com.rentatix.security.certstore.CertificateControl;
import com.rentatix.security.certstore.ICertificateControl;
import com.rentatix.security.certstore.storage.VirtualKeyStoreEnvironment;

import de.obvara.security.certificate.IX509AttributeCertificate;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.virtualkeystore.db.DBKeyStoreCertificateEntry;
import de.obvara.tools.yalf.api.ILogger;

import org.eclipse.jface.window.IShellProvider;
import org.eclipse.swt.widgets.Composite;

public class CertificateEntryNode extends
		CommonEntryNode<CLCertificate, DBKeyStoreCertificateEntry> {

	private final static ILogger Log = PACKAGE.Log;

	protected CertificateEntryNode(CLCertificate certificate) {
		super(certificate);
	}

	@Override
	public ICertificateControl createControl(Composite parent,
			IShellProvider shellProvider) {
		return new CertificateControl(parent, this, shellProvider);
	}

	/**
	 * An unreadable certificate gives the error icon. Otherwise attribute certificates and all
	 * others each have a trusted and an untrusted icon. Example: a trusted certificate that is not
	 * an attribute certificate gives "icons/certificate_trusted".
	 */
	@Override
	public String getIconName() {
		IX509Certificate certificate = testCertificate();
		if (certificate == null) {
			return "icons/error";
		}
		if (certificate instanceof IX509AttributeCertificate) {
			if (getKeyStoreEntry().isTrusted()) {
				return "icons/attrcert_trusted";
			} else {
				return "icons/attrcert";
			}
		} else {
			if (getKeyStoreEntry().isTrusted()) {
				return "icons/certificate_trusted";
			} else {
				return "icons/certificate";
			}
		}
	}

	/**
	 * A new entry is built on every call, so trust is read against whatever keystore the
	 * environment holds at that moment.
	 */
	@Override
	protected DBKeyStoreCertificateEntry getKeyStoreEntry() {
		DBKeyStoreCertificateEntry entry = new DBKeyStoreCertificateEntry(
				getEntry().getCertificate());
		entry.setParent(VirtualKeyStoreEnvironment.get().getVirtualKeyStore());
		return entry;
	}

	/**
	 * Attribute certificates give 8, public-key certificates 4, and anything else, including a
	 * certificate that fails to load, gives 1.
	 */
	@Override
	public int getType() {
		try {
			IX509Certificate certificate = getCertificate();
			if (certificate instanceof IX509AttributeCertificate) {
				return 8;
			}
			if (certificate instanceof IX509PublicKeyCertificate) {
				return 4;
			}
		} catch (Exception e) {
			// an unreadable certificate is reported as a plain certificate
		}
		return 1;
	}

}
