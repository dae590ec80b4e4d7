/*
 * Adjusts a PKCS#15 card product in two ways. Once the base acceptance has filled the card info,
 * it patches every pin entry. It also reads the token label to detect multicards and officer
 * cards. The multicard check picks the qualified-signature restriction, and the officer check
 * forces CT use whatever the certificate.
 */
package de.obvara.security.smartcard.product.dtrust.v20;

import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardProductFactory;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.security.smartcard.model.PinInfo;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.pkcs15.Pkcs15CardHolderCertificateInfo;
import de.obvara.security.smartcard.product.pkcs15.Pkcs15CardProduct;

public class CardProduct extends Pkcs15CardProduct {
	@Override
	public void accepted(ICardProductFactory factory, ICardConnection connection)
			throws CardApplicationException {
		// Must run first: it builds the card info whose pin list the loop below edits.
		super.accepted(factory, connection);
		// all pins get a transport length of 5; a resetting pin without
		// reference gets one derived from the reference of the pin it resets
		for (IPinInfo pinInfo : getCardInfo().getPinInfos()) {
			((PinInfo) pinInfo).setTransportLength(5);
			//
			IPinInfo resettingPinInfo = pinInfo.getResettingPinInfo();
			if (resettingPinInfo != null) {
				if (resettingPinInfo.getReference() == 0) {
					// Only references strictly above 128 pick 138. For example, a pin with
					// reference 0x81 (129) gives its resetting pin 138, while a pin with reference
					// 0x01, or exactly 128, gives it 2.
					if (pinInfo.getReference() > 128) {
						((PinInfo) resettingPinInfo).setReference(138); // -> 0x8A
					} else {
						((PinInfo) resettingPinInfo).setReference(2); // -> 0x02
					}
				}
			}
		}
	}

	@Override
	protected int createQSigRestriction(ICardConnection connection)
			throws CardApplicationException {
		// Decided only from the token label: multicards yield -1, every other card yields 1.
		if (isMulticard()) {
			return -1;
		} 
		return 1;
	}

	@Override
	public boolean isMulticard() {
		// Lower-casing makes the match case-insensitive, so a label such as "D-Trust MultiCard"
		// counts.
		String lowerCaseLabel = getCardInfo().getPkcs15Structure()
				.getP15TokenInfo().getLabel().toLowerCase();
		return lowerCaseLabel.contains("multicard");
	}
	
	public boolean isOfficerCard() {
		String lowerCaseLabel = getCardInfo().getPkcs15Structure()
				.getP15TokenInfo().getLabel().toLowerCase();
		return lowerCaseLabel.contains("officer");
	}

	@Override
	public boolean isUseCT(Pkcs15CardHolderCertificateInfo certificateInfo) {
		// The officer check comes before the base decision, so an officer card never consults the
		// certificate info.
		if (isOfficerCard()) {
			// officer cards always use CT
			return true;
		} 
		return super.isUseCT(certificateInfo);
	}

}
