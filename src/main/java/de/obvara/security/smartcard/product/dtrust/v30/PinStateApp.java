/*
 * Determines a pin's state: it selects the pin's directory, sends a VERIFY query and maps the
 * status word to a state. Reset pins skip the card entirely, and a failed selection yields "not
 * available". Only the status word pairs checked below give a definite state; anything else is
 * unknown.
 */
package de.obvara.security.smartcard.product.dtrust.v30;

import de.obvara.security.smartcard.app.common.AbstractPinStateApp;
import de.obvara.security.smartcard.card.RequestAPDU;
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
 * Pin state application for D-Trust card version 3.0
 * 
 */
public class PinStateApp extends AbstractPinStateApp {

	@Override
	public PinState getPinState(IPinInfo pinInfo)
			throws CardApplicationException {
		if (pinInfo.isResetPinInfo()) {
			// Reset pins are reported active with retry count -1, without touching the card.
			return new PinStateActive(pinInfo, -1);
		}
		try {
			// Any exception while selecting the directory, not only a card error, yields "not
			// available".
			getFileSystem().selectDf(pinInfo.getDirectory(), false);
		} catch (Exception e) {
			return new PinStateNotAvailable(pinInfo);
		}
		// Class 0x80, INS 0x20 (VERIFY), P2 = pin reference, with no data, so the card only
		// reports the pin status.
		ResponseAPDU responseAPDU = transmit(new RequestAPDU(0x80, 0x20, 0x00,
				pinInfo.getReference()));
		int sw1 = responseAPDU.getSw1();
		int sw2 = responseAPDU.getSw2();
		if (sw1 == 0x62) {
			// 62C1 and 6984 both mean the pin is still in transport state.
			if (sw2 == 0xc1) {
				return new PinStateTransport(pinInfo);
			}
		} else if (sw1 == 0x69) {
			if (sw2 == 0x84) {
				return new PinStateTransport(pinInfo);
			}
		} else if (sw1 == 0x63) {
			if (sw2 == 0x00) {
				return new PinStateLocked(pinInfo);
			} else if ((sw2 & 0xf0) == 0xc0) {
				int retry = sw2 & 0x0f;
				if (retry == 0) {
					return new PinStateLocked(pinInfo);
				} else {
					return new PinStateActive(pinInfo, retry);
				}
			}
		}
		// Any other status word, including 9000, gives an unknown state.
		return new PinStateUnknown(pinInfo);
	}

}
