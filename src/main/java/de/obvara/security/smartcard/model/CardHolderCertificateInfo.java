/*
 * Extends the certificate info with the private key, the PIN and the infos of related attribute
 * and CA certificates, which CardHolderCertificate reads on demand.
 */
package de.obvara.security.smartcard.model;

import de.obvara.security.certificate.CertificateUsage;
import de.obvara.security.smartcard.app.filesystem.CardFileSelector;

/**
 * A standard {@link ICardHolderCertificateInfo}.
 */
public class CardHolderCertificateInfo extends CardCertificateInfo implements ICardHolderCertificateInfo {

	private final IPrivateKeyInfo privateKeyInfo;

	private final IPinInfo pinInfo;

	private final ICardCertificateInfo[] attributeCertificateInfos;

	private final ICardCertificateInfo[] caCertificateInfos;

	public CardHolderCertificateInfo(String id, CardFileSelector selector, CertificateUsage usage,
			IPrivateKeyInfo privateKeyInfo, IPinInfo pinInfo, ICardCertificateInfo[] attributeCertificateInfos,
			ICardCertificateInfo[] caCertificateInfos) {
		super(id, selector, usage);
		this.privateKeyInfo = privateKeyInfo;
		this.pinInfo = pinInfo;
		// Null arrays become empty ones, so the getters and the loops in CardHolderCertificate
		// never see null; non-null arrays are kept as given.
		this.attributeCertificateInfos = attributeCertificateInfos == null ? new ICardCertificateInfo[0]
				: attributeCertificateInfos;
		this.caCertificateInfos = caCertificateInfos == null ? new ICardCertificateInfo[0] : caCertificateInfos;
	}

	@Override
	public ICardCertificateInfo[] getAttributeCertificateInfos() {
		// Clones the array so callers cannot change the stored order; the info objects themselves
		// are shared.
		return attributeCertificateInfos.clone();
	}

	@Override
	public ICardCertificateInfo[] getCACertificateInfos() {
		return caCertificateInfos.clone();
	}

	@Override
	public IPinInfo getPinInfo() {
		return pinInfo;
	}

	@Override
	public IPrivateKeyInfo getPrivateKeyInfo() {
		return privateKeyInfo;
	}
}
