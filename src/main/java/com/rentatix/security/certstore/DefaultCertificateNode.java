/*
 * Tree node for a single X.509 certificate, named after its subject label and created read-only.
 * Key and trust flags are set after construction and select its icon and numeric type. Equality
 * adds these flags and the certificate to the base comparison of name, read-only state and parent.
 */
package com.rentatix.security.certstore;

import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509AttributeCertificate;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;

import org.eclipse.jface.window.IShellProvider;
import org.eclipse.swt.widgets.Composite;

public class DefaultCertificateNode extends BasicX509CertificateNode {
	private static final String ICON_CERT = "icons/certificate";
	private static final String ICON_CERT_TRUSTED = "icons/certificate_trusted";
	private static final String ICON_KEY = "icons/key";
	private static final String ICON_KEY_TRUSTED = "icons/key_trusted";

	private final IX509Certificate certificate;

	private boolean trusted;

	private boolean key;

	public DefaultCertificateNode(IX509Certificate x509certificate) {
		// true marks the node immutable; the name is taken from the certificate only here and is
		// never refreshed.
		super(true);
		certificate = x509certificate;
		setName(CertificateTools.getSubjectLabel(certificate));
	}

	public ICertificateControl createControl(Composite composite,
			IShellProvider dialogManager) {
		return new CertificateControl(composite, this, dialogManager);
	}

	public boolean equals(Object obj) {
		// The other object must also be a DefaultCertificateNode, so a base node with equal name,
		// state and parent still compares unequal.
		if (super.equals(obj) && obj instanceof DefaultCertificateNode) {
			DefaultCertificateNode other = (DefaultCertificateNode) obj;
			if (!(isKey() == other.isKey())) {
				return false;
			}
			if (!(isTrusted() == other.isTrusted())) {
				return false;
			}
			if (!safeEquals(getCertificate(), other.getCertificate())) {
				return false;
			}
			return true;
		}
		return false;
	}

	public IX509Certificate getCertificate() {
		return certificate;
	}

	public String getIconName() {
		// The key flag is checked first, so a key node shows a key icon even without a
		// certificate. Only non-key nodes with a null certificate get the error icon.
		if (isKey()) {
			if (isTrusted()) {
				return ICON_KEY_TRUSTED;
			} else {
				return ICON_KEY;
			}
		}
		IX509Certificate certificate = getCertificate();
		if (certificate == null) {
			return "icons/error";
		}
		if (certificate instanceof IX509AttributeCertificate) {
			if (isTrusted()) {
				return "icons/attrcert_trusted";
			} else {
				return "icons/attrcert";
			}
		}
		if (isTrusted()) {
			return ICON_CERT_TRUSTED;
		} else {
			return ICON_CERT;
		}
	}

	public int getType() {
		// Values act as bits for the type masks of CertificateStoreUtil: key 2, attribute
		// certificate 8, public-key certificate 4, anything else 1. A key node is 2 whatever its
		// certificate is.
		if (isKey()) {
			return 2;
		}
		if (certificate instanceof IX509AttributeCertificate) {
			return 8;
		}
		if (certificate instanceof IX509PublicKeyCertificate) {
			return 4;
		}
		return 1;
	}

	public boolean isKey() {
		return key;
	}

	public boolean isTrusted() {
		return trusted;
	}

	public void setKey(boolean key) {
		this.key = key;
	}

	public void setTrusted(boolean trusted) {
		this.trusted = trusted;
	}

}
