package de.obvara.security.smartcard.model;

import java.util.Collection;

/**
 * A card holder certificate: a public key certificate whose private key is on the card.
 */
public interface ICardHolderCertificate extends ICardPublicKeyCertificate {

	/**
	 * The attribute certificates belonging to this certificate.
	 */
	public Collection<ICardCertificate> getAttributeCertificates();

	/**
	 * The CA certificates stored with this certificate.
	 */
	public Collection<ICardPublicKeyCertificate> getCACertificates();

	@Override
	public ICardHolderCertificateInfo getInfo();

	/**
	 * The PIN whose verification the private key requires.
	 */
	public IPinInfo getPinInfo();

	/**
	 * The key on the card that matches this certificate.
	 */
	public IPrivateKeyInfo getPrivateKeyInfo();
}
