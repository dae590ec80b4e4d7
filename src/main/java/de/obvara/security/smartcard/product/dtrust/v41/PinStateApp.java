/*
 * Reports the state of one PIN by selecting its directory, sending a VERIFY via the inherited
 * cmdVerify and mapping the status words to a PinState. Unlike the 3.4 variant, both 6982 and 6984
 * are read as transport state.
 */
package de.obvara.security.smartcard.product.dtrust.v41;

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

/**
 * The implementation of {@link AbstractPinStateApp} for the D-Trust 4.1.
 */
public class PinStateApp extends AbstractPinStateApp {

	@Override
	public PinState getPinState(IPinInfo pinInfo) throws CardApplicationException {

		try {
			getFileSystem().selectDf(pinInfo.getDirectory(), false);
		} catch (Exception e) {
			// A selection failure of any kind means the PIN is not available; no VERIFY is sent.
			return new PinStateNotAvailable(pinInfo);
		}
		// we now know we can read the state
		ResponseAPDU responseApdu = cmdVerify(pinInfo);
		int sw1 = responseApdu.getSw1();
		int sw2 = responseApdu.getSw2();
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
		}
		if (sw1 == 0x63) {
			if (sw2 == 0x00) {
				return new PinStateLocked(pinInfo);
			}
			// For 63Cx the low nibble is the retry count: SW2 0xC2 passes the 0xF0 mask test and
			// gives 2 retries, while 0xC0 gives 0 and is reported as locked, like 6300 above.
			if ((sw2 & 0xf0) == 0xc0) {
				int retries = (sw2 & 0xf);
				if (retries == 0) {
					return new PinStateLocked(pinInfo);
				}
				return new PinStateActive(pinInfo, retries);
			}
		}
		return new PinStateUnknown(pinInfo);
	}
}
