/*
 * Reports a PIN's state by its id. PIN.QSIG is answered without card access; PIN.PIN is probed
 * with a command built from the first PACE protocol and the PIN reference. Every other PIN is
 * probed by selecting its directory and sending a verify. Status words map to locked, active,
 * inactive, transport or unknown.
 */
package de.obvara.security.smartcard.product.npa;

import de.obvara.asn1.model.ASN1Tools;
import de.obvara.security.smartcard.app.common.AbstractPinStateApp;
import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.card.ResponseAPDU;
import de.obvara.security.smartcard.common.PinState;
import de.obvara.security.smartcard.common.PinStateActive;
import de.obvara.security.smartcard.common.PinStateInactive;
import de.obvara.security.smartcard.common.PinStateLocked;
import de.obvara.security.smartcard.common.PinStateNPAQSig;
import de.obvara.security.smartcard.common.PinStateTransport;
import de.obvara.security.smartcard.common.PinStateUnknown;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.tr3110.asn1.CryptographicMechanismReference;
import de.obvara.tr3110.asn1.PACEInfo;
import de.obvara.tr3110.asn1.PublicKeyReference;
import de.obvara.tr3110.common.CommonTools;

import java.io.IOException;
import java.util.List;

import org.bouncycastle.asn1.ASN1Encodable;

public class PinStateApp extends AbstractPinStateApp {

	@Override
	public PinState getPinState(IPinInfo pinInfo)
			throws CardApplicationException {
		if ("PIN.QSIG".equals(pinInfo.getId())) {
			// the QSIG PIN state is not queried from the card
			return new PinStateNPAQSig(pinInfo, -1);
		}
		if ("PIN.PIN".equals(pinInfo.getId())) {
			// TR-03110 protocol
			try {
				// Read from the card's security infos; only the first PACEInfo's protocol is used.
				List<PACEInfo> paceInfos = CommonTools.getSecurityInfos(
						getCardProduct(), getCardConnection()).getPACEInfos();
				if (paceInfos.isEmpty()) {
					throw new CardApplicationException("PACE not supported");
				}
				CryptographicMechanismReference head = (CryptographicMechanismReference) CryptographicMechanismReference.FACTORY
						.createNew();
				head.setProtocol(paceInfos.get(0).getProtocol());
				PublicKeyReference body = (PublicKeyReference) PublicKeyReference.FACTORY
						.createNew();
				body.setReference(pinInfo.getReference());
				// The command data is the two encoded objects in order: protocol reference, then
				// PIN reference.
				byte[] data = ASN1Tools.toByteArray(new ASN1Encodable[] { head, body });
				RequestAPDU requestApdu = new RequestAPDU(0, 0x22, 0xc1, 0xa4,
						data, -1, false);
				ResponseAPDU response = transmit(requestApdu);
				int sw1 = response.getSw1();
				int sw2 = response.getSw2();
				// The low nibble of sw2 is the retry count, so 63 C2 gives an active PIN with 2
				// tries and 63 C0 a locked PIN.
				if ((sw1 == 0x63) && ((sw2 & 0xf0) == 0xc0)) {
					int retryCounter = (sw2 & 0x0f);
					if (retryCounter == 0) {
						return new PinStateLocked(pinInfo);
					}
					return new PinStateActive(pinInfo, retryCounter);
				} else if ((sw1 == 0x62) && (sw2 == 0x83)) {
					return new PinStateInactive(pinInfo);
				} else if ((sw1 == 0x90) && (sw2 == 0x00)) {
					// Success carries no count, so -1 is passed as the retry value.
					return new PinStateActive(pinInfo, -1);
				} else {
					return new PinStateUnknown(pinInfo);
				}
			} catch (IOException e) {
				throw CardApplicationException.create(e);
			}
		}

		try {
			// A failed selection yields an unknown state instead of an error, unlike the PIN.PIN
			// path, which throws.
			getFileSystem().selectDf(pinInfo.getDirectory(), false);
		} catch (CardApplicationException e) {
			return new PinStateUnknown(pinInfo);
		}
		try {
			// A failed verify and any status word not matched below both end as an unknown state.
			ResponseAPDU response = cmdVerify(pinInfo);
			int sw1 = response.getSw1();
			int sw2 = response.getSw2();
			if ((sw1 == 0x63) && ((sw2 & 0xf0) == 0xc0)) {
				int retryCounter = (sw2 & 0x0f);
				if (retryCounter == 0) {
					return new PinStateLocked(pinInfo);
				}
				return new PinStateActive(pinInfo, retryCounter);
			} else if ((sw1 == 0x69) && (sw2 == 0x85)) {
				return new PinStateTransport(pinInfo);
			}
		} catch (CardApplicationException e) {
			// state cannot be determined
		}
		return new PinStateUnknown(pinInfo);
	}
}
