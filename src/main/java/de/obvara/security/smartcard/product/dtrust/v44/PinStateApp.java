/*
 * Derives a PIN state from the status word a verify command returns. The PIN's directory is
 * selected first. If that selection throws, the PIN is reported not available and no verify is
 * sent.
 */
package de.obvara.security.smartcard.product.dtrust.v44;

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

public class PinStateApp extends AbstractPinStateApp {

	@Override
	public PinState getPinState(IPinInfo pinInfo) throws CardApplicationException {
		try {
			getFileSystem().selectDf(pinInfo.getDirectory(), false);
		} catch (Exception e) {
			return new PinStateNotAvailable(pinInfo);
		}
		ResponseAPDU response = cmdVerify(pinInfo);
		int sw1 = response.getSw1();
		int sw2 = response.getSw2();
		// For SW1 0x69, the value 83 means locked, and 82 and 84 both mean transport state. Any
		// other 69 xx falls through to unknown.
		if (sw1 == 0x69) {
			if (sw2 == 0x83) {
				return new PinStateLocked(pinInfo);
			}
			if (sw2 == 0x82) {
				return new PinStateTransport(pinInfo);
			}
			if (sw2 == 0x84) {
				return new PinStateTransport(pinInfo);
			}
		} else if (sw1 == 0x63) {
			// A 63 00 response counts as locked. A 63 Cx response carries the remaining attempts
			// in its low nibble, so 63 C3 gives active with 3 attempts and 63 C0 gives locked.
			if (sw2 == 0x00) {
				return new PinStateLocked(pinInfo);
			}
			if ((sw2 & 0xF0) == 0xC0) {
				int attempts = sw2 & 0x0F;
				if (attempts == 0) {
					return new PinStateLocked(pinInfo);
				}
				return new PinStateActive(pinInfo, attempts);
			}
		}
		// Every other status word, including 90 00, yields an unknown state.
		return new PinStateUnknown(pinInfo);
	}
}
