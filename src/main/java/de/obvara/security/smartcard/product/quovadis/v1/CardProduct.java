/*
 * Adapts the generic PKCS#15 card product for this card. After the parent has read the card,
 * accepted adjusts the PIN and certificate descriptions the parent built, and isUseCT picks a
 * setting per certificate from its key's algorithm reference. The adjustments cast to PinInfo and
 * Pkcs15CardHolderCertificateInfo, so the parent's card info must hold those concrete types.
 */
package de.obvara.security.smartcard.product.quovadis.v1;

import de.obvara.security.certificate.CertificateUsage;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardHolderCertificateInfo;
import de.obvara.security.smartcard.model.ICardProductFactory;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.security.smartcard.model.PinInfo;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.pkcs15.AlgorithmInfo;
import de.obvara.security.smartcard.pkcs15.Pkcs15CardHolderCertificateInfo;
import de.obvara.security.smartcard.pkcs15.PrivateKeyObject;
import de.obvara.security.smartcard.pkcs15.PrivateRSAKeyAttributes;
import de.obvara.security.smartcard.product.pkcs15.Pkcs15CardProduct;
import de.obvara.tools.message.IMessageBundle;

public class CardProduct extends Pkcs15CardProduct {
	private static final IMessageBundle Msg = PACKAGE.Messages;

	public CardProduct() {
		super();
	}

	@Override
	public void accepted(ICardProductFactory factory, ICardConnection connection)
			throws CardApplicationException {
		// Must run first, since the loops below edit the PIN and certificate infos that this call
		// sets up in the card info.
		super.accepted(factory, connection);

		for (IPinInfo info : getCardInfo().getPinInfos()) {
			// transport PIN length is fixed to 5
			((PinInfo) info).setTransportLength(5);
		}
		for (ICardHolderCertificateInfo chci : getCardInfo()
				.getCardHolderCertificateInfos()) {
			// check which pin resets the certificate's pin
			IPinInfo resettingPinInfo = chci.getPinInfo()
					.getResettingPinInfo();
			if (resettingPinInfo != null) {
				// If a certificate's PIN is reset by reference 0x8a, the resetting link is
				// dropped, the PIN gets the transport label and the resetting PIN is marked fixed.
				// If it is reset by 0x82, the certificate instead gets signature use without
				// non-repudiation. Other references, and certificates with no resetting PIN, are
				// left unchanged.
				if (resettingPinInfo.getReference() == 0x8a) {
					// fine, we know the unblock pin -> we have the transport
					// pin
					((PinInfo) resettingPinInfo).setFixed(true);
					((PinInfo) chci.getPinInfo()).setResettingPinInfo(null);
					((PinInfo) chci.getPinInfo()).setTransportLabel(Msg
							.getString("PIN.Transport.label"));
				} else if (resettingPinInfo.getReference() == 0x82) {
					((Pkcs15CardHolderCertificateInfo) chci)
							.setCertificateUsage(CertificateUsage.SIGNATURE_WITHOUT_NONREPUDIATION);
				}
			}
		}
	}

	@Override
	public boolean isUseCT(Pkcs15CardHolderCertificateInfo ci) {
		// CT is used unless the key's algorithm reference has bit 0x80 set

		boolean useCT = true;
		PrivateKeyObject privateKey = (PrivateKeyObject) getCardInfo()
				.getPkcs15Structure().getP15PrivateKeyObjectDirectory()
				.getObject(ci.getCertObjId());
		if (privateKey != null) {
			int id = ((PrivateRSAKeyAttributes) privateKey.getKeyAttributes())
					.getKeyInfo().getReference();
			if (id != -1) {
				AlgorithmInfo algo = getCardInfo().getPkcs15Structure()
						.getP15TokenInfo().getSupportedAlgorithm(id);
				if (algo != null) {
					int r = algo.getAlgRef();
					// The reference must also be positive: 0x05 gives true, while 0x85 and 0 give
					// false.
					useCT = r > 0 && (r & 0x80) == 0;
				}
			}
		}
		return useCT;
	}

}
