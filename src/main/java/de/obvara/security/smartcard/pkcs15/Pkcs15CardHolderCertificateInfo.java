package de.obvara.security.smartcard.pkcs15;

import de.obvara.security.certificate.CertificateUsage;
import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.model.CardHolderCertificateInfo;
import de.obvara.security.smartcard.model.ICardCertificateInfo;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.security.smartcard.model.IPrivateKeyInfo;

/**
 * A card holder certificate found in the PKCS#15 structure: it keeps the identifier of its
 * certificate object, which is also the identifier of its private key.
 */
public class Pkcs15CardHolderCertificateInfo extends CardHolderCertificateInfo {

	private final Identifier certObjId;

	private CertificateUsage certificateUsage;

	public Pkcs15CardHolderCertificateInfo(String id, CardFileSelector selector, CertificateUsage usage,
			IPrivateKeyInfo privateKeyInfo, IPinInfo pinInfo, ICardCertificateInfo[] caCertificateInfos,
			Identifier certObjId) {
		// The given usage is kept in this class's own field, so setCertificateUsage can replace it
		// and getUsage reports the replacement.
		super(id, selector, usage, privateKeyInfo, pinInfo, new ICardCertificateInfo[0], caCertificateInfos);
		this.certObjId = certObjId;
		this.certificateUsage = usage;
	}

	/**
	 * The identifier of the certificate object (and of its private key).
	 */
	public Identifier getCertObjId() {
		return certObjId;
	}

	@Override
	public CertificateUsage getUsage() {
		return certificateUsage;
	}

	public void setCertificateUsage(CertificateUsage certificateUsage) {
		this.certificateUsage = certificateUsage;
	}
}
