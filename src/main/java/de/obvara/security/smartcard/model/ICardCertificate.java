package de.obvara.security.smartcard.model;

import de.obvara.security.certificate.IX509Certificate;

/**
 * A certificate read from a card.
 */
public interface ICardCertificate extends IX509Certificate {

	/**
	 * The card-side description (id, file, usage) that this certificate was read from.
	 */
	public ICardCertificateInfo getInfo();
}
