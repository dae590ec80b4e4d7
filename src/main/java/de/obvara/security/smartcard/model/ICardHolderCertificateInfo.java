package de.obvara.security.smartcard.model;

/**
 * Describes a card holder certificate: a certificate with the private key and PIN that belong
 * to it, and its attribute and CA certificates.
 */
public interface ICardHolderCertificateInfo extends ICardCertificateInfo {

	/**
	 * These infos describe the entries of the certificate's attribute and CA collections.
	 */
	public ICardCertificateInfo[] getAttributeCertificateInfos();

	public ICardCertificateInfo[] getCACertificateInfos();

	public IPinInfo getPinInfo();

	public IPrivateKeyInfo getPrivateKeyInfo();
}
