/*
 * Queries a PIN's state through EGKTools and maps the returned status word to a PinState. Reset
 * PIN entries are not queried at all.
 */
package de.obvara.security.smartcard.product.gematik.ehc.g1;

import de.obvara.security.smartcard.app.common.AbstractPinStateApp;
import de.obvara.security.smartcard.card.ResponseAPDU;
import de.obvara.security.smartcard.common.PinState;
import de.obvara.security.smartcard.common.PinStateActive;
import de.obvara.security.smartcard.common.PinStateLocked;
import de.obvara.security.smartcard.common.PinStateNotAvailable;
import de.obvara.security.smartcard.common.PinStateTransport;
import de.obvara.security.smartcard.common.PinStateUnknown;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.model.app.CardStatusCodeException;
import de.obvara.security.smartcard.os.gematik.g1.EGKTools;

public class PinStateApp extends AbstractPinStateApp {

	@Override
	public PinState getPinState(IPinInfo pinInfo) throws CardApplicationException {
		if (pinInfo.isResetPinInfo()) {
			// Reset entries skip the card query and get an unknown state built with false.
			return new PinStateUnknown(pinInfo, false);
		}
		try {
			ResponseAPDU response = EGKTools.getPinState(getFileSystem(), getCardTransmitter(), pinInfo);
			int sw1 = response.getSw1();
			int sw2 = response.getSw2();
			// A 90 00 response gives unknown, and any 62 xx gives transport. A 63 Cx response
			// gives active with x attempts, for example 63 C2 gives 2, while 63 C0 means locked.
			if ((sw1 == 0x90) && (sw2 == 0x00)) {
				return new PinStateUnknown(pinInfo);
			} else if (sw1 == 0x62) {
				return new PinStateTransport(pinInfo);
			} else if ((sw1 == 0x63) && ((sw2 & 0xF0) == 0xC0)) {
				// remaining pin attempts
				int attempts = sw2 & 0x0F;
				if (attempts == 0) {
					return new PinStateLocked(pinInfo);
				} else {
					return new PinStateActive(pinInfo, attempts);
				}
			} else {
				// The exception thrown here for other status words is caught below like any query
				// failure, so the PIN is reported not available.
				throw new CardStatusCodeException(sw1, sw2);
			}
		} catch (Exception e) {
			return new PinStateNotAvailable(pinInfo);
		}
	}

}
