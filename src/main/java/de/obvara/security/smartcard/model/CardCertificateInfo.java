/*
 * An unchanging holder of a certificate's id, the card file selector it is read from, and its
 * usage. CardCertificate reads the certificate through the selector, and a null selector makes
 * that read return null.
 */
package de.obvara.security.smartcard.model;

import de.obvara.security.certificate.CertificateUsage;
import de.obvara.security.smartcard.app.filesystem.CardFileSelector;

/**
 * A standard {@link ICardCertificateInfo}.
 */
public class CardCertificateInfo implements ICardCertificateInfo {

	private final String id;

	private final CardFileSelector selector;

	private final CertificateUsage usage;

	public CardCertificateInfo(String id, CardFileSelector selector, CertificateUsage usage) {
		this.id = id;
		this.selector = selector;
		this.usage = usage;
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public CardFileSelector getSelector() {
		return selector;
	}

	@Override
	public CertificateUsage getUsage() {
		return usage;
	}

	@Override
	public String toString() {
		return "CardCertificateInfo[" + id + "," + selector + "]"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}
}
