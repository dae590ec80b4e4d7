/*
 * Gives certificate leaf nodes a shared detail view and a hash code taken from the certificate,
 * leaving subclasses to supply getCertificate.
 */
package com.rentatix.security.certstore;

import de.obvara.security.certificate.IX509Certificate;

import org.eclipse.jface.window.IShellProvider;
import org.eclipse.swt.widgets.Composite;

/**
 * Base of leaf nodes that hold a certificate.
 */
public abstract class BasicX509CertificateNode extends CertificateNodeBase implements IX509CertificateNode {

	protected BasicX509CertificateNode() {
		super();
	}

	protected BasicX509CertificateNode(boolean readonly) {
		super(readonly);
	}

	@Override
	public ICertificateControl createControl(Composite parent, IShellProvider shellProvider) {
		return new CertificateControl(parent, this, shellProvider);
	}

	@Override
	public abstract IX509Certificate getCertificate();

	/**
	 * Hashes by the certificate so nodes holding equal certificates hash alike; a node with no
	 * certificate hashes to 0.
	 */
	@Override
	public int hashCode() {
		IX509Certificate certificate = getCertificate();
		return certificate == null ? 0 : certificate.hashCode();
	}
}
