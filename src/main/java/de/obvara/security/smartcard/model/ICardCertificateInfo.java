package de.obvara.security.smartcard.model;

import de.obvara.security.certificate.CertificateUsage;
import de.obvara.security.smartcard.app.filesystem.CardFileSelector;

/**
 * Describes a certificate stored on a card: its id, file and usage.
 */
public interface ICardCertificateInfo {

	/**
	 * The id that lookupCardCertificateInfo resolves.
	 */
	public String getId();

	/**
	 * The file holding the certificate.
	 */
	public CardFileSelector getSelector();

	public CertificateUsage getUsage();
}
