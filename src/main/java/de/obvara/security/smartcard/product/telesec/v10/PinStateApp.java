/*
 * Determines a PIN's state by selecting its directory, sending verify, and mapping the returned
 * status words to a state. When the PIN is resettable and has a resetting PIN, that PIN is checked
 * the same way. If the resetting PIN cannot be verified or has no retries left, the result is
 * wrapped so it no longer reports itself as resettable.
 */
package de.obvara.security.smartcard.product.telesec.v10;

import de.obvara.security.smartcard.app.common.AbstractPinStateApp;
import de.obvara.security.smartcard.card.ResponseAPDU;
import de.obvara.security.smartcard.common.DelegatePinState;
import de.obvara.security.smartcard.common.PinState;
import de.obvara.security.smartcard.common.PinStateActive;
import de.obvara.security.smartcard.common.PinStateInactive;
import de.obvara.security.smartcard.common.PinStateLocked;
import de.obvara.security.smartcard.common.PinStateNotAvailable;
import de.obvara.security.smartcard.common.PinStateTransport;
import de.obvara.security.smartcard.common.PinStateUnknown;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.security.smartcard.model.app.CardApplicationException;

public class PinStateApp extends AbstractPinStateApp {

	private PinState basicGetPinState(IPinInfo pinInfo)
			throws CardApplicationException {
		ResponseAPDU resp = cmdVerify(pinInfo);
		int sw1 = resp.getSw1();
		int sw2 = resp.getSw2();
		if ((sw1 == 0x69) && (sw2 == 0x85)) {
			return new PinStateTransport(pinInfo);
		} else if ((sw1 == 0x69) && (sw2 == 0x83)) {
			return new PinStateLocked(pinInfo);
		} else if ((sw1 == 0x69) && (sw2 == 0x84)) {
			return new PinStateInactive(pinInfo);
		} else if (sw1 == 0x63 && (sw2 & 0xf0) == 0xc0) {
			int retries = sw2 & 0x0f;
			if (retries == 0) {
				return new PinStateLocked(pinInfo);
			} else {
				return new PinStateActive(pinInfo, retries);
			}
		} else {
			// Any other status words, including 90 00, map to unknown.
			return new PinStateUnknown(pinInfo);
		}
	}

	@Override
	public PinState getPinState(IPinInfo pinInfo)
			throws CardApplicationException {
		try {
			getFileSystem().selectDf(pinInfo.getDirectory(), false);
		} catch (Exception e) {
			return new PinStateNotAvailable(pinInfo);
		}
		PinState pinState = basicGetPinState(pinInfo);
		if (pinState.isResettable() && pinInfo.getResettingPinInfo() != null) {
			PinState resettingPinState = basicGetPinState(pinInfo
					.getResettingPinInfo());
			if (!resettingPinState.isVerifiable()
					|| resettingPinState.getRetries() <= 0) {
				// The wrapper forwards everything to the original state except the resettable
				// flag.
				pinState = new DelegatePinState(pinState) {
					@Override
					public boolean isResettable() {
						return false;
					}
				};
			}
		}
		return pinState;
	}

}
