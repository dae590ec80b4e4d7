package de.obvara.security.smartcard.product.telesec.v20;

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

/**
 * The pin state application for Telesec V2.0 cards
 */
public class PinStateApp extends AbstractPinStateApp {

	/**
	 * Derives the state from the status word of a VERIFY for the given PIN. 6985 is transport,
	 * 6983 is locked, 6984 is inactive, and 63Cx has x retries left, where x=0 means locked. Any
	 * other status word is unknown.
	 */
	private PinState basicGetPinState(IPinInfo pinInfo)
			throws CardApplicationException {
		ResponseAPDU response = cmdVerify(pinInfo);
		int sw1 = response.getSw1();
		int sw2 = response.getSw2();

		if ((sw1 == 0x69) && (sw2 == 0x85)) {
			return new PinStateTransport(pinInfo);
		} else if ((sw1 == 0x69) && (sw2 == 0x83)) {
			return new PinStateLocked(pinInfo);
		} else if ((sw1 == 0x69) && (sw2 == 0x84)) {
			return new PinStateInactive(pinInfo);
		} else if ((sw1 == 0x63) && ((sw2 & 0xF0) == 0xC0)) {
			// Only the low nibble counts, so at most 15 retries can be reported, e.g. 63C3 gives
			// 3.
			int tries = sw2 & 0x0F;
			if (tries == 0) {
				return new PinStateLocked(pinInfo);
			} else {
				return new PinStateActive(pinInfo, tries);
			}
		} else {
			return new PinStateUnknown(pinInfo);
		}
	}

	@Override
	public PinState getPinState(IPinInfo pinInfo) throws CardApplicationException {

		try {
			// The PIN's directory must be selected before VERIFY. If it cannot be selected, the
			// PIN is reported as not available and no VERIFY is sent.
			getFileSystem().selectDf(pinInfo.getDirectory(), false);
		} catch (Exception e) {
			return new PinStateNotAvailable(pinInfo);
		}

		PinState pinState = basicGetPinState(pinInfo);

		/*
		 * A PIN can only be reset while its resetting PIN is still usable. If
		 * the resetting PIN cannot be verified or has no retries left, the PIN
		 * is reported as not resettable.
		 */
		if (pinState.isResettable() && pinInfo.getResettingPinInfo() != null) {
			// The resetting PIN is probed with the same VERIFY, so its directory is assumed to be
			// the one already selected.
			PinState pukState = basicGetPinState(pinInfo.getResettingPinInfo());
			if (!pukState.isVerifiable() || pukState.getRetries() <= 0) {
				// we have to lock resetting access now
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
