/*
 * Reports the state of one PIN: it selects the PIN's directory, sends a VERIFY through the
 * inherited cmdVerify and maps the card's status words to a PinState. A failed selection yields
 * not-available, and any status word pair not matched below yields unknown.
 */
package de.obvara.security.smartcard.product.dtrust.v34;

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
 * The implementation of {@link AbstractPinStateApp} for the D-Trust 3.4.
 * 
 * The PIN state is derived from the status words of a VERIFY command.
 */
public class PinStateApp extends AbstractPinStateApp {

	@Override
	public PinState getPinState(IPinInfo pinInfo) throws CardApplicationException {

		try {
			getFileSystem().selectDf(pinInfo.getDirectory(), false);
		} catch (Exception e) {
			// Any exception from selecting the directory, not only a CardApplicationException, is
			// treated as the PIN being absent, and no VERIFY is sent.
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
			if (sw2 == 0x84) {
				return new PinStateTransport(pinInfo);
			}
		}
		if (sw1 == 0x63) {
			if (sw2 == 0x00) {
				return new PinStateLocked(pinInfo);
			}
			// Status 63Cx carries the remaining tries in the low nibble, e.g. SW2 0xC3 gives 0xC3
			// & 0xF0 = 0xC0 and 3 retries, while 0xC0 leaves 0 and counts as locked.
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
