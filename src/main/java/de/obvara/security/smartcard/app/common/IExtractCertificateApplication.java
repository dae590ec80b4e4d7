package de.obvara.security.smartcard.app.common;

import de.obvara.security.smartcard.model.ICardApplication;
import de.obvara.security.smartcard.model.ICardCertificate;
import de.obvara.security.smartcard.model.ICardPublicKeyCertificate;

import java.util.List;

/**
 * Reads the certificates of the card.
 */
public interface IExtractCertificateApplication extends ICardApplication {

	/**
	 * All certificates: card holder, attribute and CA certificates.
	 */
	public List<ICardCertificate> getCertificates();

	/**
	 * The card holder and CA certificates.
	 */
	public List<ICardPublicKeyCertificate> getPublicKeyCertificates();
}
