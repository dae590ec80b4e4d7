/*
 * Determines a pin's state: it selects the pin's directory, sends the base class's verify command
 * and maps the status word to a state. Unlike the v30 app, it has no reset-pin shortcut. It also
 * treats 6983 as locked and 62C1 as unknown.
 */
package de.obvara.security.smartcard.product.dtrust.v31;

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
 * Pin state application for D-Trust card version 3.1
 * 
 */
public class PinStateApp extends AbstractPinStateApp {

	@Override
	public PinState getPinState(IPinInfo pinInfo)
			throws CardApplicationException {
		try {
			getFileSystem().selectDf(pinInfo.getDirectory(), false);
		} catch (Exception e) {
			// Any exception while selecting the directory yields "not available".
			return new PinStateNotAvailable(pinInfo);
		}
		ResponseAPDU responseAPDU = cmdVerify(pinInfo);
		int sw1 = responseAPDU.getSw1();
		int sw2 = responseAPDU.getSw2();
		if (sw1 == 0x69) {
			// 6983 means locked and 6984 means transport state.
			if (sw2 == 0x83) {
				return new PinStateLocked(pinInfo);
			} else if (sw2 == 0x84) {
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
