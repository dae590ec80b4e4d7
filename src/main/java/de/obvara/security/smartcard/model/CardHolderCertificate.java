/*
 * A card holder certificate that keeps the product and connection, so the CA and attribute
 * certificates named in its info can be read from the card the first time they are asked for. The
 * key and PIN info are passed on from the info object.
 */
package de.obvara.security.smartcard.model;

import de.obvara.security.smartcard.card.ICardConnection;

import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A card holder certificate read from a card, with its key, PIN and the CA and attribute
 * certificates stored beside it (read when first asked for).
 */
public class CardHolderCertificate extends CardCertificate implements ICardHolderCertificate {

	/**
	 * Reads the certificate of <code>info</code>; <code>null</code> when it cannot be read.
	 */
	public static CardHolderCertificate create(ICardProduct product, ICardConnection connection,
			ICardHolderCertificateInfo info) {
		// Null when the holder certificate itself cannot be read or parsed.
		X509Certificate certificate = readCertificate(product, connection, info);
		return certificate == null ? null : new CardHolderCertificate(certificate, info, product, connection);
	}

	private final ICardProduct product;

	private final ICardConnection connection;

	private List<ICardPublicKeyCertificate> caCertificates;

	private List<ICardCertificate> attributeCertificates;

	public CardHolderCertificate(X509Certificate certificate, ICardHolderCertificateInfo info, ICardProduct product,
			ICardConnection connection) {
		super(certificate, info);
		this.product = product;
		this.connection = connection;
	}

	@Override
	public synchronized Collection<ICardCertificate> getAttributeCertificates() {
		// Loads once under the lock. Certificates that cannot be read are left out silently, and
		// the result is kept even when empty, so a failed read is not retried.
		if (attributeCertificates == null) {
			attributeCertificates = new ArrayList<>();
			for (ICardCertificateInfo certificateInfo : getInfo().getAttributeCertificateInfos()) {
				CardCertificate certificate = CardCertificate.create(product, connection, certificateInfo);
				if (certificate != null) {
					attributeCertificates.add(certificate);
				}
			}
		}
		// Returns a copy so callers cannot change the cached list.
		return new ArrayList<>(attributeCertificates);
	}

	@Override
	public synchronized Collection<ICardPublicKeyCertificate> getCACertificates() {
		if (caCertificates == null) {
			caCertificates = new ArrayList<>();
			for (ICardCertificateInfo certificateInfo : getInfo().getCACertificateInfos()) {
				CardCertificate certificate = CardCertificate.create(product, connection, certificateInfo);
				if (certificate != null) {
					caCertificates.add(certificate);
				}
			}
		}
		return new ArrayList<>(caCertificates);
	}

	@Override
	public ICardHolderCertificateInfo getInfo() {
		// The cast holds because the constructor accepts only an ICardHolderCertificateInfo.
		return (ICardHolderCertificateInfo) super.getInfo();
	}

	@Override
	public IPinInfo getPinInfo() {
		return getInfo().getPinInfo();
	}

	@Override
	public IPrivateKeyInfo getPrivateKeyInfo() {
		return getInfo().getPrivateKeyInfo();
	}
}
